/*
 * Applies per-build company settings at startup. StartTypeApp reads the running app's package name
 * and seeds both display colours from the style_app colour resource. It then overwrites fields of
 * the shared static typeCompany from the one branch whose package name matches. Fields a branch
 * leaves alone keep the values TypeCompany starts with. The keep-screen flag is copied into
 * Setting last, so Setting.isKeepScreen reflects the chosen company only after this call.
 */
package com.taldavik.shoplibs;

public class TypeApp {
    /**
     * Single shared instance that StartTypeApp mutates in place and never replaces, so a second
     * call would layer its assignments over the first call's values.
     */
    public static AppClass.TypeCompany typeCompany = new AppClass.TypeCompany();
    /**
     * Stays false unless the package matches the multi-shop branch, and nothing here ever resets
     * it.
     */
    public static boolean isMultiShop = false;

    /**
     * If no branch matches, typeCompany keeps its defaults plus the two resource colours set
     * below.
     */
    public static void StartTypeApp(MainApp _app){
        // getPackageName returns the application id, so a build whose APPLICATION_ID is
        // com.taldavik.sweetmasterco takes the third branch.
        String packName = _app.getPackageName();

        // Setting both colours before the branches means branches that assign no colours still
        // show the app's style colour.
        typeCompany.colorLCD = _app.getResources().getColor(R.color.style_app);
        typeCompany.galaryLCD = _app.getResources().getColor(R.color.style_app);
        // company settings are chosen by the package name of the built app
        if (packName.equals("com.taldavik.shop")){
            typeCompany.serverWeb = "vendor-a.example/shop";
            typeCompany.webCompany = "www.vendor-a.example";
            typeCompany.webUrl = "";
            typeCompany.countryEn = "United Arab Emirates";
            typeCompany.countryAr = "الإمارات العربية المتحدة";
            typeCompany.isUseRightAutoLang = false;
            typeCompany.colorLCD = 0xFF009FE3;
            // Copied only after colorLCD is assigned above, so both fields hold the same value;
            // swapping the two lines would copy the resource colour instead.
            typeCompany.galaryLCD = typeCompany.colorLCD;
            typeCompany.isDemoShop = true;
            typeCompany.activationPhoneUser = "demo_user";
            typeCompany.activationPhonePass = "<ACTIVATION_PASSWORD>";
            typeCompany.webCompany = "www.vendor-a.example";
            typeCompany.paypalClientID = "";
        }
        else if (packName.equals("com.taldavik.lezzet")){
            typeCompany.serverWeb = "vendor-b.example";
            // The web database, user and password fields are blanked here and in every later
            // branch, but the demo branch above leaves them at their TypeCompany defaults.
            typeCompany.databaseWeb = "";
            typeCompany.usernameWeb = "";
            typeCompany.passwordWeb = "";
            typeCompany.countryEn = "Turkey";
            typeCompany.countryAr = "تركيا";
            typeCompany.colorLCD = 0xFFFF0000;
            typeCompany.galaryLCD = typeCompany.colorLCD;
            // Every branch except the demo one sets isArabicDefault and isKeepScreen to true.
            typeCompany.isArabicDefault = true;
            typeCompany.isKeepScreen = true;
            typeCompany.webCompany = "www.vendor-b.example";
        }
        else if (packName.equals("com.taldavik.sweetmasterco")){
            typeCompany.serverWeb = "vendor-c.example/shop";
            typeCompany.databaseWeb = "";
            typeCompany.usernameWeb = "";
            typeCompany.passwordWeb = "";
            typeCompany.countryEn = "Lebanon";
            typeCompany.countryAr = "لبنان";
            typeCompany.colorLCD = 0xFFEBDFB4;
            // Unlike the first two branches, the two colours differ here, so galaryLCD is assigned
            // its own value instead of copying colorLCD.
            typeCompany.galaryLCD = 0xFF623E2E;
            typeCompany.isArabicDefault = true;
            typeCompany.isKeepScreen = true;
            typeCompany.webUrl = "";
            typeCompany.webCompany = "www.vendor-c.example";
            // This branch and every later company branch set payTypeDef to 0, while the first two
            // leave it at its default.
            typeCompany.payTypeDef = 0;
        }
        else if (packName.equals("com.taldavik.alodhaibitrading")){
            typeCompany.serverWeb = "vendor-d.example";
            typeCompany.databaseWeb = "";
            typeCompany.usernameWeb = "";
            typeCompany.passwordWeb = "";
            typeCompany.countryEn = "Yemen";
            typeCompany.countryAr = "اليمن";
            typeCompany.colorLCD = 0xFFFC040B;
            typeCompany.galaryLCD = 0xFFAF0005;
            typeCompany.isArabicDefault = true;
            typeCompany.isKeepScreen = true;
            typeCompany.webUrl = "";
            typeCompany.webCompany = "www.vendor-d.example";
            typeCompany.payTypeDef = 0;
        }
        else if (packName.equals("com.taldavik.grandmanar")){
            typeCompany.serverWeb = "vendor-e.example/shopping";
            typeCompany.databaseWeb = "";
            typeCompany.usernameWeb = "";
            typeCompany.passwordWeb = "";
            typeCompany.countryEn = "Turkey";
            typeCompany.countryAr = "تركيا";
            typeCompany.colorLCD = 0xFFEBDFB4;
            typeCompany.galaryLCD = 0xFF772821;
            typeCompany.isArabicDefault = true;
            typeCompany.isKeepScreen = true;
            typeCompany.webUrl = "";
            typeCompany.webCompany = "www.vendor-e.example";
            typeCompany.payTypeDef = 0;
        }
        else if (packName.equals("com.taldavik.taxiway")){
            typeCompany.serverWeb = "vendor-f.example/shop";
            typeCompany.databaseWeb = "";
            typeCompany.usernameWeb = "";
            typeCompany.passwordWeb = "";
            typeCompany.countryEn = "Turkey";
            typeCompany.countryAr = "تركيا";
            // No colours are assigned here, so this build keeps the style_app colours set before
            // the branches.
            typeCompany.isArabicDefault = true;
            typeCompany.isKeepScreen = true;
            typeCompany.webUrl = "";
            typeCompany.webCompany = "www.vendor-f.example";
            typeCompany.payTypeDef = 0;
        }
        else if (packName.equals("com.taldavik.eyupsaltan")){
            typeCompany.serverWeb = "vendor-g.example/shop";
            typeCompany.databaseWeb = "";
            typeCompany.usernameWeb = "";
            typeCompany.passwordWeb = "";
            typeCompany.countryEn = "Turkey";
            typeCompany.countryAr = "تركيا";
            // Like the branch above, this one sets no colours and keeps the resource colours.
            typeCompany.isArabicDefault = true;
            typeCompany.isKeepScreen = true;
            typeCompany.webUrl = "";
            typeCompany.webCompany = "www.vendor-g.example";
            typeCompany.payTypeDef = 0;
        }
        else if (packName.equals("com.taldavik.candygate")){
            typeCompany.serverWeb = "vendor-h.example/shop";
            typeCompany.databaseWeb = "";
            typeCompany.usernameWeb = "";
            typeCompany.passwordWeb = "";
            typeCompany.countryEn = "Lebanon";
            typeCompany.countryAr = "لبنان";
            typeCompany.colorLCD = 0xFF9763C1;
            typeCompany.galaryLCD = 0xFF9763C1;
            typeCompany.isArabicDefault = true;
            typeCompany.isKeepScreen = true;
            typeCompany.webUrl = "";
            typeCompany.webCompany = "www.vendor-h.example";
            typeCompany.payTypeDef = 0;
        }
        else if (packName.equals("com.taldavik.smartshopping")){
            // Only this branch changes isMultiShop, and it sets no typeCompany fields at all.
            isMultiShop = true;
        }
        // Runs for every package, matched or not, so Setting always receives either the branch's
        // value or the TypeCompany default.
        Setting.isKeepScreen = typeCompany.isKeepScreen;
    }
}
