/*
 * Keeps app-wide options in static fields backed by an Options table of key/name rows, and
 * provides a screen for editing some of them. Typed getters read the Name column for a KeyName,
 * with a fallback value. Every typed setter turns its value into text and goes through setStr,
 * which deletes the key's row and inserts a new one with a fresh GUID. reloadSetting loads the
 * user options and then calls reloadSettingWeb for the shop options. The activity fills its
 * controls from the static fields in onCreate and writes them back through writeSetting when it
 * closes.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbInternet;

public class Setting extends BaseActivity {

    public static String customer = "";
    public static String password = "";
    /**
     * Empty means no logged-in customer; Sync checks this before sending orders or payments.
     */
    public static String customerGUID = "";
    public static String paymentBill = "";
    public static String paymentAmount = "";
    public static String referenceBill = "";
    public static String paymentDetails = "";
    public static String paymentNotes = "";
    public static int indexAddress = 0;
    public static boolean isKeepScreen = false;
    public static boolean isLoginFingerprint = false;
    public static int typeBillHistory = 0;
    public static boolean isUseFingerprint = false;
    public static boolean isMatStoreHide = false;
    public static boolean isSizeStoreHide = false;
    public static boolean isUseUnits = false;
    public static boolean isUseMaterialProperties = false;
    public static boolean isNotSalesMatFoundStore = false;
    public static boolean isAllowReceivingwithoutLogin = false;
    public static double defDiscShop = 0;
    public static double miniDiscShop = 0;
    public static String phoneHintShop = "";

    /**
     * Holds the "$" default until reloadSettingWeb finds a stored currencyCodeShop row.
     */
    public static String currencyCodeShop = "$";
    public static boolean isUseTablesSystem = false;
    public static boolean isUsePaymentMethods = false;
    public static boolean isUseOrderDelivery = true;
    public static boolean isUseOrderExternal = false;

    public CheckBox checkIs3G, checkIsWifi, checkIsSaveImage, checkIsText, checkIsCartoons, checkIsKeepScreen;
    public SeekBar seekSizeFont;
    public TextView textTestFont;

    public static boolean Is3G = true;
    public static boolean IsWifi = true;
    /**
     * Seek bar position; the preview text size is SizeFont + AddSizeFont, e.g. 10 + 6 = 16.
     */
    public static int SizeFont = 10;
    public static int AddSizeFont = 6;
    public static boolean IsText = true;
    public static boolean IsCartoons = true;
    public static boolean isSaveImage = true;
    public static boolean isWebReceive = true;
    public static String webMessage0 = "";
    public static String webMessage1 = "";
    public static String webLatinMessage0 = "";
    public static String webLatinMessage1 = "";

    public static String webMessageStop0 = "";
    public static String webMessageStop1 = "";
    public static String webLatinMessageStop0 = "";
    public static String webLatinMessageStop1 = "";
    public static String webUpdateImageGUID = "";
    public static int groupsColumnShop = 0;
    public static int countPhone = 0;

    public static double minimumOrderShop = 0;
    /**
     * Private, so other code reads it through getAmountShop, which may replace it with the user's
     * own extra amount.
     */
    private static double shippingAmountShop = 0;
    /**
     * Overwritten from TypeApp.typeCompany.matsColumn on every reloadSetting, so this initial 3
     * only holds before the first reload.
     */
    public static int matsColumnShop = 3;

    public static int indexStyle = 0;
    public static boolean isUseBarcode = true;
    public static boolean isHidePrice = false;
    public static boolean isHideMaterials = false;
    public static boolean isShowMainInterface = true;
    public static boolean isShortMaterial = true;

    public static boolean isShowEmail = false;
    public static boolean isShowTwitter = false;

    public static boolean isShowRegions = false;

    public static int maxQtyShop = 10;
    public static String webUrl = "";
    public static int companyColumn = 1;


    /**
     * Returns 0 when no VersionUpdate row has been stored.
     */
    public static int getVersionUpdate() {
        return getInt("VersionUpdate", 0);
    }

    public static String getVersionName() {
        return getStr("VersionName", "");
    }

    public static void setVersionName(String value) {
        setStr("VersionName", value);
    }

    public static String getUpdateImageGUID() {
        // Falls back to Global.nullGUID, so before setUpdateImageGUID first runs this returns the
        // zero GUID rather than an empty string.
        return getStr("updateImageGUID", Global.nullGUID);
    }

    /**
     * Stores the webUpdateImageGUID value last loaded by reloadSettingWeb under the separate
     * updateImageGUID key, and logs the value.
     */
    public static void setUpdateImageGUID() {
        Global.addMes("set updateImageGUID: " + webUpdateImageGUID);
        setStr("updateImageGUID", webUpdateImageGUID);
    }

    public static void setVersionUpdate(int value) {
        setInt("VersionUpdate", value);
    }

    public static String getStr(String key, String deff) {
        // Looks up the row whose KeyName matches key, with the key placed inside single quotes in
        // the condition, and passes deff as the fallback.
        return Global.con.getValueStr("Options", "Name", "KeyName = '" + key + "'", deff);
    }

    public static int getInt(String key, int deff) {
        return Global.con.getValueInt("Options", "Name", "KeyName = '" + key + "'", deff);
    }

    public static double getDouble(String key, double deff) {
        return Global.con.getValueDouble("Options", "Name", "KeyName = '" + key + "'", deff);
    }

    public static Boolean getBool(String key, Boolean deff) {
        // Returns a boxed Boolean; callers assign it to primitive fields, which unboxes it.
        return Global.con.getValueBool("Options", "Name", "KeyName = '" + key + "'", deff);
    }

    public static void setStr(String key, String value) {
        try {
            // Deleting before inserting leaves one row per key after a successful call. If the
            // insert then fails, the key has no row and later reads return their fallback.
            String sql = " delete from Options where KeyName = '" + key + "'";
            Global.con.execSQL(sql);

            ArbDbStatement sta = Global.con.compileStatement(" insert into Options (GUID, KeyName, Name) values (?, ?, ?)");
            sta.bindGuid(1, Global.newGuid());
            sta.bindStr(2, key);
            sta.bindStr(3, value);
            sta.executeInsert();
        } catch (Exception ex) {
            // Errors are logged and not rethrown, so callers cannot tell whether the value was
            // stored.
            Global.addError("Error130", ex);
        }
    }

    public static void setInt(String key, int value) {
        // Stored as decimal text, e.g. 12 becomes "12", which getInt reads back.
        setStr(key, Integer.toString(value));
    }

    public static void setDouble(String key, double value) {
        setStr(key, Double.toString(value));
    }

    public static void setBool(String key, Boolean value) {
        // Stored as "true" or "false".
        setStr(key, Boolean.toString(value));
    }

    public static void setLoginInfo(String customer, String password) {
        try {
            // The static fields change before the writes, so they hold the new login even if a
            // write fails.
            Setting.customer = customer;
            Setting.password = password;
            setStr("customer", customer);
            setStr("password", Setting.password);
            // The stored customerGUID is the value already in the static field. An empty password
            // stores an empty customerGUID, but the static customerGUID field keeps its value.
            if (!password.equals("")) {
                setStr("customerGUID", customerGUID);
            } else {
                setStr("customerGUID", "");
            }
        } catch (Exception Ex) {
            Global.addError("Error130", Ex);
        }
    }

    public static void setLoginFingerprint(boolean value) {
        try {
            // The in-memory value is set before persisting, so it stays in effect for this session
            // even if the write fails.
            isLoginFingerprint = value;
            setBool("isLoginFingerprint", value);
        } catch (Exception Ex) {
            Global.addError("Error123", Ex);
        }
    }

    public static void setTypeBillHistory(int value) {
        try {
            typeBillHistory = value;
            setInt("typeBillHistory", value);
        } catch (Exception Ex) {
            Global.addError("Error123", Ex);
        }
    }

    /**
     * Each read uses the field's current value as the fallback, so a missing row keeps the
     * compiled default or the value loaded earlier. An exception part-way through leaves the
     * earlier fields updated and skips the rest, including reloadSettingWeb.
     */
    public static void reloadSetting() {
        try {
            // Needs TypeApp.typeCompany to be set before this runs; a null there ends the reload
            // at this first step.
            matsColumnShop = TypeApp.typeCompany.matsColumn;
            Is3G = getBool("Is3G", Is3G);
            IsWifi = getBool("IsWifi", IsWifi);
            isSaveImage = getBool("isSaveImage", isSaveImage);
            SizeFont = getInt("SizeFont", SizeFont);
            IsText = getBool("IsText", IsText);
            IsCartoons = getBool("IsCartoons", IsCartoons);
            customer = getStr("customer", customer);
            password = getStr("password", password);
            customerGUID = getStr("customerGUID", customerGUID);
            paymentBill = getStr("paymentBill", paymentBill);
            paymentDetails = getStr("paymentDetails", paymentDetails);
            paymentAmount = getStr("paymentAmount", paymentAmount);
            referenceBill = getStr("referenceBill", referenceBill);
            paymentNotes = getStr("paymentNotes", paymentNotes);
            indexAddress = getInt("indexAddress", indexAddress);
            isKeepScreen = getBool("isKeepScreen", isKeepScreen);
            isLoginFingerprint = getBool("isLoginFingerprint", isLoginFingerprint);
            typeBillHistory = getInt("typeBillHistory", typeBillHistory);

            reloadSettingWeb();
        } catch (Exception Ex) {
            Global.addError("Error131", Ex);
        }
    }

    public static void reloadSettingWeb() {
        try {
            isWebReceive = getBool("isWebReceive", isWebReceive);
            // Some keys differ from their field names, e.g. the "webMessage" key fills webMessage0
            // and "countPhoneShop" fills countPhone.
            webMessage0 = getStr("webMessage", webMessage0);
            webMessage1 = getStr("webMessage1", webMessage1);
            webLatinMessage0 = getStr("webLatinMessage", webLatinMessage0);
            webLatinMessage1 = getStr("webLatinMessage1", webLatinMessage1);
            webMessageStop0 = getStr("webMessageStop", webMessageStop0);
            webMessageStop1 = getStr("webMessageStop1", webMessageStop1);
            webLatinMessageStop0 = getStr("webLatinMessageStop", webLatinMessageStop0);
            webLatinMessageStop1 = getStr("webLatinMessageStop1", webLatinMessageStop1);
            webUpdateImageGUID = getStr("webUpdateImageGUID", webUpdateImageGUID);
            minimumOrderShop = getDouble("minimumOrderShop", minimumOrderShop);
            shippingAmountShop = getDouble("shippingAmountShop", shippingAmountShop);

            // These two fall back to the company type's values, not to their current field values.
            groupsColumnShop = getInt("groupsColumnShop", TypeApp.typeCompany.groupsColumn);
            maxQtyShop = getInt("maxQtyShop", TypeApp.typeCompany.maxQtyShop);
            webUrl = getStr("webUrl", webUrl);
            countPhone = getInt("countPhoneShop", countPhone);
            indexStyle = getInt("indexStyleShop", indexStyle);

            isShowEmail = getBool("isShowEmailShop", isShowEmail);
            isShowRegions = getBool("isShowRegionsShop", isShowRegions);
            isShowTwitter = getBool("isShowTwitterShop", isShowTwitter);
            isUseBarcode = getBool("isUseBarcodeShop", isUseBarcode);
            isUseFingerprint = getBool("isUseFingerprintShop", isUseFingerprint);
            isHidePrice = getBool("isHidePriceShop", isHidePrice);
            isHideMaterials = getBool("isHideMaterialsShop", isHideMaterials);
            isShowMainInterface = getBool("isShowMainInterfaceShop", isShowMainInterface);
            isShortMaterial = getBool("isShortMaterialShop", isShortMaterial);
            isUseTablesSystem = getBool("isUseTablesSystemShop", isUseTablesSystem);
            isUseMaterialProperties = getBool("isUseMaterialPropertiesShop", isUseMaterialProperties);
            isUseOrderExternal = getBool("isUseOrderExternalShop", isUseOrderExternal);
            isUseOrderDelivery = getBool("isUseOrderDeliveryShop", isUseOrderDelivery);
            isUsePaymentMethods = getBool("isUsePaymentMethodsShop", isUsePaymentMethods);
            isMatStoreHide = getBool("isMatStoreHideShop", isMatStoreHide);
            isSizeStoreHide = getBool("isSizeStoreHideShop", isSizeStoreHide);
            isNotSalesMatFoundStore = getBool("isNotSalesMatFoundStoreShop", isNotSalesMatFoundStore);
            isUseUnits = getBool("isUseUnitsShop", isUseUnits);
            isAllowReceivingwithoutLogin = getBool("isAllowReceivingwithoutLoginShop", isAllowReceivingwithoutLogin);

            defDiscShop = getDouble("defDiscShop", defDiscShop);
            miniDiscShop = getDouble("miniDiscShop", miniDiscShop);
            phoneHintShop = getStr("phoneHintShop", phoneHintShop);
            currencyCodeShop = getStr("currencyCodeShop", currencyCodeShop);

            // Keeps the group column count within 2..8. For example, 0, 1 or 9 become 2, while 8
            // stays 8. The value from TypeApp gets the same check.
            if (groupsColumnShop <= 1 || groupsColumnShop > 8) groupsColumnShop = 2;

        } catch (Exception Ex) {
            Global.addError("Error122", Ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        try {
            checkIsWifi = (CheckBox) findViewById(R.id.checkIsWifi);
            checkIs3G = (CheckBox) findViewById(R.id.checkIs3G);
            checkIsSaveImage = (CheckBox) findViewById(R.id.checkIsSaveImage);
            seekSizeFont = (SeekBar) findViewById(R.id.seekSizeFont);
            textTestFont = (TextView) findViewById(R.id.textTestFont);
            checkIsText = (CheckBox) findViewById(R.id.checkIsText);
            checkIsCartoons = (CheckBox) findViewById(R.id.checkIsCartoons);
            checkIsKeepScreen = (CheckBox) findViewById(R.id.checkIsKeepScreen);

            checkIsWifi.setChecked(IsWifi);
            checkIs3G.setChecked(Is3G);
            checkIsSaveImage.setChecked(isSaveImage);
            checkIsText.setChecked(IsText);
            checkIsCartoons.setChecked(IsCartoons);
            checkIsKeepScreen.setChecked(isKeepScreen);
            seekSizeFont.setProgress(SizeFont);
            // Shows a preview at the saved size, e.g. progress 10 gives 16.
            textTestFont.setTextSize((float) (AddSizeFont + SizeFont));

            seekSizeFont.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only changes the preview; SizeFont itself changes in writeSetting.
                    textTestFont.setTextSize((float) (AddSizeFont + progress));
                }
            });

            // The message panel appears only when ArbDeveloper.isApp. Global.messageMain is
            // cleared after it is shown, so the same message is not shown again the next time the
            // screen opens.
            if (ArbDeveloper.isApp) {
                findViewById(R.id.layoutMessage).setVisibility(View.VISIBLE);
                TextView textMessage = (TextView) findViewById(R.id.textMessage);
                textMessage.setOnClickListener(new message_click());

                textMessage.setText(Global.messageMain);
                Global.messageMain = "";
            }

            // Errors in any step above are logged, and the steps after the failing one are
            // skipped.
            setStyleButton(findViewById(R.id.layoutSettingTitle00));
            setStyleButton(findViewById(R.id.layoutSettingTitle01));
            setStyleButton(findViewById(R.id.layoutSettingTitle04));

        } catch (Exception Ex) {
            Global.addError("Error121", Ex);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item saves and closes. super.finish() skips this class's finish override, so
        // the settings are written only once.
        writeSetting();
        super.finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs the controls bound by onCreate; without them the first line throws, the error is
     * logged and nothing is saved. Besides the screen's own options, it writes back the web and
     * shop fields as they are in memory, so those rows end up holding the values last loaded.
     */
    public void writeSetting() {
        try {
            Is3G = checkIs3G.isChecked();
            IsWifi = checkIsWifi.isChecked();
            isSaveImage = checkIsSaveImage.isChecked();
            // Writes back a value from the seek bar's own range; unlike groupsColumnShop, nothing
            // clamps it.
            SizeFont = seekSizeFont.getProgress();
            IsText = checkIsText.isChecked();
            IsCartoons = checkIsCartoons.isChecked();
            isKeepScreen = checkIsKeepScreen.isChecked();

            setBool("Is3G", Is3G);
            setBool("IsWifi", IsWifi);
            setBool("isSaveImage", isSaveImage);
            setBool("IsText", IsText);
            setBool("IsCartoons", IsCartoons);
            setInt("SizeFont", SizeFont);

            setBool("isWebReceive", isWebReceive);
            setStr("webMessage", webMessage0);
            setStr("webMessage1", webMessage1);
            setStr("webLatinMessage", webLatinMessage0);
            setStr("webLatinMessage1", webLatinMessage1);

            setStr("webMessageStop", webMessageStop0);
            setStr("webMessageStop1", webMessageStop1);
            setStr("webLatinMessageStop", webLatinMessageStop0);
            setStr("webLatinMessageStop1", webLatinMessageStop1);

            setStr("webUpdateImageGUID", webUpdateImageGUID);
            setDouble("minimumOrderShop", minimumOrderShop);
            setDouble("shippingAmountShop", shippingAmountShop);

            setInt("groupsColumnShop", groupsColumnShop);
            setInt("maxQtyShop", maxQtyShop);
            setStr("webUrl", webUrl);

            // isKeepScreen is written last, so an earlier failure leaves its stored row unchanged.
            setBool("isKeepScreen", isKeepScreen);
        } catch (Exception Ex) {
            Global.addError("Error132", Ex);
        }

    }

    public static void setPayment(String paymentBill, String referenceBill, String paymentDetails, String paymentAmount, String paymentNotes, int indexAddress) {
        try {
            // The static fields change first, so a failed write still leaves them current for this
            // session.
            Setting.paymentDetails = paymentDetails;
            Setting.referenceBill = referenceBill;
            Setting.paymentAmount = paymentAmount;
            Setting.paymentBill = paymentBill;
            Setting.paymentNotes = paymentNotes;
            Setting.indexAddress = indexAddress;

            setStr("paymentBill", paymentBill);
            setStr("referenceBill", Setting.referenceBill);
            setStr("paymentDetails", Setting.paymentDetails);
            setStr("paymentAmount", Setting.paymentAmount);
            setStr("paymentNotes", Setting.paymentNotes);
            setInt("indexAddress", Setting.indexAddress);
        } catch (Exception Ex) {
            Global.addError("Error129", Ex);
        }
    }

    /**
     * Chooses the text by the displayed field name: "Name" picks the non-Latin parts, and any
     * other value picks the Latin parts. If the Latin parts are blank after trimming, it falls
     * back to the non-Latin parts. When isWebReceive is false, the stop message is used if it is
     * non-empty. Otherwise it falls through to the normal message. For example, with receiving
     * stopped, empty Latin stop parts and webMessageStop0 "Closed", it returns "Closed".
     */
    public static String webMessage() {
        String mes = "";
        if (!isWebReceive) {
            if (!Global.getFieldName1().equals("Name")) {
                mes = webLatinMessageStop0 + webLatinMessageStop1;
            } else {
                mes = webMessageStop0 + webMessageStop1;
            }
            if (mes.trim().equals("")) {
                mes = webMessageStop0 + webMessageStop1;
            }
            // This check does not trim, so a stop message made only of spaces is still returned.
            if (!mes.equals("")) {
                return mes;
            }
        }
        if (!Global.getFieldName1().equals("Name")) {
            mes = webLatinMessage0 + webLatinMessage1;
        } else {
            mes = webMessage0 + webMessage1;
        }
        // The blank check trims, so a Latin message made only of spaces also falls back to the
        // non-Latin parts.
        if (mes.trim().equals("")) {
            mes = webMessage0 + webMessage1;
        }
        return mes;
    }

    /**
     * Click handler that asks the Sync.network object, created by Sync.createNetwork, to refresh
     * the images.
     */
    public void clickUpdate(View view) {
        Sync.network.updateImages();
    }

    /**
     * Stored in the same Options table; returns an empty string when no row exists.
     */
    public static String getActivationPhone1() {
        return Setting.getStr("activationPhone1", "");
    }

    public static void setActivationPhone1(String value) {
        Setting.setStr("activationPhone1", value);
    }

    public static String getActivationPhone2() {
        return Setting.getStr("activationPhone2", "");
    }

    public static void setActivationPhone2(String value) {
        Setting.setStr("activationPhone2", value);
    }

    @Override
    public void finish() {
        writeSetting();
        super.finish();
    }

    /**
     * A non-zero user defExtra replaces the shop amount. For example, defExtra 3 with a shop
     * amount of 5 gives 3, and defExtra 0 gives 5. Any exception, such as a missing userInfo, is
     * logged and gives 0.
     */
    public static double getAmountShop() {
        try {
            if (Global.userInfo.defExtra != 0) {
                return Global.userInfo.defExtra;
            }
            return shippingAmountShop;
        } catch (Exception Ex) {
            Global.addError("Error129", Ex);
            return 0;
        }
    }

    /**
     * Shares the currently shown message text through ArbInternet.shareText.
     */
    private class message_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView textMessage = (TextView) findViewById(R.id.textMessage);
            ArbInternet.shareText(Setting.this, textMessage.getText().toString(), "");
        }
    }

}
