/*
 * Plain data holders shared across the shop app: enums for property and bill types, and row
 * classes for sizes, addresses, gallery images, groups, list lines, branches, web state,
 * materials, units, user info and company configuration. Several getName methods pick between a
 * name and a latinName by combining the company's Arabic-default flag with whether the device runs
 * in Arabic. A material row keeps five parallel unit slots (unit name, factor, price, offer,
 * barcode), and getCountUnity, getUnity and isUseUnity read them, with TUnityRow as the view of
 * one slot. The getters read global state (TypeApp.typeCompany, Setting, Global.act), so those
 * must be set before the getters are called.
 */
package com.taldavik.shoplibs;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbFormat;
import arb.mhm.arbstandard.ArbInfo;

public class AppClass {

    public enum PropertiesType {
        Size, Color
    }

    public static class TSizeRow {
        public String name;
        public int color;
        public String notes;

        public String getName() {
            return this.name;
        }

        public TSizeRow(String name, int color, String notes) {
            this.name = name;
            this.color = color;
            this.notes = notes;
        }
    }
    public static class TAddressRow {
        public String name;

        public TAddressRow(String name) {
            this.name = name;
        }
    }

    public static class GalleryRow {
        /**
         * The GUID fields here start at Global.nullGUID rather than an empty string, which matters
         * wherever a GUID is compared with Global.nullGUID to mean "not set", as isUseSize and
         * isUseColor do.
         */
        public String guid = Global.nullGUID;
        public String groupGUID = Global.nullGUID;
        public String materialGUID = Global.nullGUID;
        public Bitmap bmp = null;
    }
    public static class TGroupRow {
        public String GUID = "";
        public int num = 0;
        public String name = "";
        public String latinName = "";
        public String notes = "";
        public boolean isFav = false;
        public boolean isView = false;
        public boolean isImage = false;
        public String parentGUID = "";
        public Bitmap bmp = null;

        /**
         * Returns name when the device language matches the company default and latinName
         * otherwise. For example, with isArabicDefault false and an Arabic device, latinName is
         * returned. Any exception is logged and falls back to name.
         */
        public String getName() {
            try {
                if (TypeApp.typeCompany.isArabicDefault) {
                    if (ArbInfo.isAutoArabic(Global.act)) {
                        return name;
                    } else {
                        return latinName;
                    }
                } else {
                    if (ArbInfo.isAutoArabic(Global.act)) {
                        return latinName;
                    } else {
                        return name;
                    }
                }
            } catch (Exception ex) {
                Global.addError("Error070", ex);
                return name;
            }
        }
    }

    /**
     * One displayed line built from a material and one of its units: MatGUID links back to the
     * material, and unity and fact mirror the chosen TUnityRow.
     */
    public static class TListRow {
        public int num = 0;
        public String GUID = "";
        public String MatGUID = "";
        public String name = "";
        public String notes = "";
        public double qty = 0;
        public double warehouse = 0;
        public double incQty = 0;
        public double price = 0;
        public String unity = "";
        public double fact = 0;
        public String size = "";
        public String color = "";
        public boolean isImage = false;
        public Bitmap bmp = null;
    }

    public static class TBranchRow {
        public String Guid = "";
        public int Number = 0;
        public String Name = "";
        public String Address = "";
        public String Email = "";
        public String Phone = "";
        public String Mobile = "";
        public String Notes = "";
        public double Latitude = 0;
        public double Longitude = 0;
        public boolean IsImage = false;
        public Bitmap bmp = null;

    }

    public static class TStateWeb {
        public int state = 0;
        public String numberDay = "";
        public String notes = "";
        public boolean isAttachBill = false;
    }

    public static class TMatRow {
        public String GUID = Global.nullGUID;
        public String GroupGUID = Global.nullGUID;
        public int num = 0;
        public String name = "";
        public String latinName = "";

        public int defUnit = 0;

        /**
         * Same language choice as TGroupRow.getName: name when the device language matches the
         * company default, latinName otherwise, and name after any exception.
         */
        public String getName() {
            try {
                if (TypeApp.typeCompany.isArabicDefault) {
                    if (ArbInfo.isAutoArabic(Global.act)) {
                        return name;
                    } else {
                        return latinName;
                    }
                } else {
                    if (ArbInfo.isAutoArabic(Global.act)) {
                        return latinName;
                    } else {
                        return name;
                    }
                }
            } catch (Exception ex) {
                Global.addError("Error027", ex);
                return name;
            }
        }

        /**
         * The unpriced number suffixes form five parallel slots. Slot 1 (price, offer, barcode,
         * unity) is the base unit, and slots 2 to 5 are extra units whose factor fields follow.
         */
        public double price = 0;
        public double price2 = 0;
        public double price3 = 0;
        public double price4 = 0;
        public double price5 = 0;

        public double offer = 0;
        public double offer2 = 0;
        public double offer3 = 0;
        public double offer4 = 0;
        public double offer5 = 0;

        public String barcode = "";
        public String barcode2 = "";
        public String barcode3 = "";
        public String barcode4 = "";
        public String barcode5 = "";

        /**
         * Defaults to 1, unlike the other numeric fields, which start at 0.
         */
        public double incQty = 1;

        /**
         * A factor above zero marks an extra unit slot as in use. getCountUnity and isUseUnity
         * both test only for a positive factor, so 0 or a negative value means the slot is unused.
         */
        public double unit2Fact = 0;
        public double unit3Fact = 0;
        public double unit4Fact = 0;
        public double unit5Fact = 0;

        public String unity = "";
        public String unit2 = "";
        public String unit3 = "";
        public String unit4 = "";
        public String unit5 = "";

        public double warehouse = 0;
        public String notes = "";

        public String size = "";

        public boolean isFav = false;
        public boolean isView = false;
        public boolean isDownImage = false;
        public boolean isImage = false;
        public boolean isDesc = false;

        public boolean isSizeProperties = false;
        public boolean isColorProperties = false;

        public String groupGUID = Global.nullGUID;
        public String sizeGUID = Global.nullGUID;
        public String colorGUID = Global.nullGUID;

        public Bitmap bmp = null;
        public int ord = 0;

        /**
         * Starts at 1 for the base unit and adds one for each positive extra factor, wherever that
         * slot lies. For example, unit2Fact 12, unit3Fact 0 and unit4Fact 24 give a count of 3.
         */
        public int getCountUnity() {
            int count = 1;
            if (unit2Fact > 0) count++;
            if (unit3Fact > 0) count++;
            if (unit4Fact > 0) count++;
            if (unit5Fact > 0) count++;
            return count;
        }

        /**
         * Indexes 1 to 4 map to slots 2 to 5. Index 0, and any other value, returns the base unit
         * with factor 1. Barcodes are not carried into the returned row.
         */
        public TUnityRow getUnity(int index) {
            if (index == 1)
                return new TUnityRow(unit2, unit2Fact, price2, offer2);
            else if (index == 2)
                return new TUnityRow(unit3, unit3Fact, price3, offer3);
            else if (index == 3)
                return new TUnityRow(unit4, unit4Fact, price4, offer4);
            else if (index == 4)
                return new TUnityRow(unit5, unit5Fact, price5, offer5);
            else
                return new TUnityRow(unity, 1, price, offer);
        }

        /**
         * True only when the global material-properties setting is on, this item is flagged for
         * sizes, and sizeGUID is not Global.nullGUID. Each addMes call logs how far the check got.
         */
        public boolean isUseSize() {
            Global.addMes("isUseSize:00");
            if (!Setting.isUseMaterialProperties)
                return false;
            Global.addMes("isUseSize:01");

            Global.addMes("isSizeProperties:" + isSizeProperties);
            Global.addMes("sizeGUID:" + sizeGUID);

            if (isSizeProperties && !sizeGUID.equals(Global.nullGUID))
                return true;
            else
                return false;
        }

        /**
         * Same three-step check as isUseSize, applied to the colour flag and colorGUID.
         */
        public boolean isUseColor() {
            Global.addMes("isUseColor:00");
            if (!Setting.isUseMaterialProperties)
                return false;
            Global.addMes("isUseColor:01");

            Global.addMes("isColorProperties:" + isColorProperties);
            Global.addMes("colorGUID:" + colorGUID);

            if (isColorProperties && !colorGUID.equals(Global.nullGUID))
                return true;
            else
                return false;
        }

        /**
         * With units enabled, this matches getCountUnity() > 1. When Setting.isUseUnits is off it
         * returns false even if extra factors are set.
         */
        public boolean isUseUnity() {
            if (!Setting.isUseUnits)
                return false;
            if (unit2Fact > 0 ||
                    unit3Fact > 0
                    || unit4Fact > 0 ||
                    unit5Fact > 0) {
                return true;
            } else
                return false;
        }
    }

    /**
     * Read-only view of one unit slot of a TMatRow, built by TMatRow.getUnity. Fact is how many
     * base units this unit holds, and it is 1 for the base unit.
     */
    public static class TUnityRow {
        public String unity = "";
        public double price = 0;
        public double offer = 0;
        public double fact = 0;
        /**
         * Formats as the unit name followed by the factor in parentheses and a trailing space,
         * e.g. a unit "Box" with fact 12 gives "Box (12) ", with the number as ArbFormat.Qty
         * renders it.
         */
        public String getName() {
            return unity + " (" + ArbFormat.Qty(fact) + ") ";
        }

        public TUnityRow(String unity, double fact, double price, double offer) {
            super();
            this.unity = unity;
            this.price = price;
            this.offer = offer;
            this.fact = fact;
        }

        /**
         * An empty Setting.customerGUID means no successful login has stored a customer GUID. In
         * that state, with isHidePrice on, the amount is replaced by "?" after the currency code.
         */
        public String getPrice() {

            if (Setting.customerGUID.equals("") && Setting.isHidePrice)
                return TypeApp.typeCompany.getPriceCode() + " ?";
            else
                return TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(price);

        }

        /**
         * Same hiding rule as getPrice, applied to the offer amount.
         */
        public String getOffer() {
            if (Setting.customerGUID.equals("") && Setting.isHidePrice)
                return TypeApp.typeCompany.getPriceCode() + " ?";
            else
                return TypeApp.typeCompany.getPriceCode() + " " + ArbFormat.Price(offer);
        }

        public String getQty() {
            // Reads the label from Global.act's resources, so it needs a live activity in
            // Global.act.
            return Global.act.getText(R.string.qty) + " " + ArbFormat.Qty(fact);
        }
    }

    public static class ResBuy {
        public String guid = "";
        public int count = 0;
    }

    public enum TypeBill {
        Internal, External, Delivery
    }

    public static class DbLocation {
        public double lat = 0;
        public double lon = 0;
    }

    public static class TUserInfo {
        public String name = "";
        public String latinName = "";
        public String address1 = "";
        public String address2 = "";
        public String addy1GUID = Global.nullGUID;
        public String addy2GUID = Global.nullGUID;

        public String phone = "";
        public String email = "";
        /**
         * Holds one of the Const price-level codes, which getFieldPrice turns into a field name.
         */
        public int defPrice = 0;
        public double defExtra = 0;

        public String getName() {
            try {
                if (TypeApp.typeCompany.isArabicDefault) {
                    if (ArbInfo.isAutoArabic(Global.act))
                        return name;
                    else
                        return latinName;
                } else {
                    if (ArbInfo.isAutoArabic(Global.act))
                        return latinName;
                    else
                        return name;
                }
            } catch (Exception ex) {
                Global.addError("Error044", ex);
                return name;
            }
        }

        /**
         * Maps defPrice to a price-field name by testing each Const code in turn. Any value that
         * matches none of them, including 0 if no constant equals it, yields "Consumer".
         */
        public String getFieldPrice() {
            if (defPrice == Const.priceWholesaleHalf)
                return "WholesaleHalf";
            else if (defPrice == Const.priceDistributor)
                return "Distributor";
            else if (defPrice == Const.priceExport)
                return "Export";
            else if (defPrice == Const.priceMafraq)
                return "Mafraq";
            else if (defPrice == Const.priceOffer)
                return "Offer";
            else if (defPrice == Const.priceWholesale)
                return "Wholesale";
            else
                return "Consumer";
        }
    }

    /**
     * Per-company configuration: display columns, feature flags, colours, web connection values,
     * country names and payment defaults.
     */
    public static class TypeCompany {
        public String name = "";
        public String description = "";
        public String guid = Global.nullGUID;
        public String dataBase = "Data_27";
        public int groupsColumn = 3;
        public int matsColumn = 3;
        public int maxQtyShop = 10;
        public boolean isAllowEntry = true;
        public boolean isGallery = true;
        public boolean isBranches = false;
        public boolean isShowNote = true;
        public boolean isArabicDefault = false;
        public boolean isUseRightAutoLang = true;
        public boolean isDemoShop = false;
        public boolean isKeepScreen = false;
        public int colorLCD = 0xffffffff;
        public int galaryLCD = 0xffffffff;
        public String typeFileWeb = ".jpg";
        public String serverWeb = "";
        public String databaseWeb = "";
        public String usernameWeb = "";
        public String passwordWeb = "";
        public String countryEn = "";
        public String countryAr = "";
        public String paypalClientID = "";
        public int payTypeDef = 0;
        public boolean isActivationPhone = false;
        public String activationPhoneUser = "";
        public String activationPhonePass = "";
        public String webUrl = "";
        public String webCompany = "";
        public Bitmap bmp = null;

        public TypeCompany() {
        }

        /**
         * Copies the listed fields one by one. The Bitmap is assigned by reference, so both
         * objects share the same image.
         */
        public TypeCompany(TypeCompany value) {
            this.name = value.name;
            this.description = value.description;
            this.guid = value.guid;
            this.dataBase = value.dataBase;
            this.isAllowEntry = value.isAllowEntry;
            this.isGallery = value.isGallery;
            this.isBranches = value.isBranches;
            this.isShowNote = value.isShowNote;
            this.isArabicDefault = value.isArabicDefault;
            this.isUseRightAutoLang = value.isUseRightAutoLang;
            this.isDemoShop = value.isDemoShop;
            this.isKeepScreen = value.isKeepScreen;
            this.colorLCD = value.colorLCD;
            this.galaryLCD = value.galaryLCD;
            this.typeFileWeb = value.typeFileWeb;
            this.serverWeb = value.serverWeb;
            this.databaseWeb = value.databaseWeb;
            this.usernameWeb = value.usernameWeb;
            this.passwordWeb = value.passwordWeb;
            this.countryEn = value.countryEn;
            this.countryAr = value.countryAr;
            this.paypalClientID = value.paypalClientID;
            this.payTypeDef = value.payTypeDef;
            this.isActivationPhone = value.isActivationPhone;
            this.activationPhoneUser = value.activationPhoneUser;
            this.activationPhonePass = value.activationPhonePass;
            this.webUrl = value.webUrl;
            this.webCompany = value.webCompany;
            this.groupsColumn = value.groupsColumn;
            this.matsColumn = value.matsColumn;
            this.bmp = value.bmp;
        }

        public String getName() {
            return name;
        }

        /**
         * Uses the Arabic country name only when the device runs in Arabic and that name is
         * non-empty. Otherwise it returns countryEn, which may itself be empty.
         */
        public String getCountry() {
            if (ArbInfo.isAutoArabic(Global.act) && !countryAr.equals(""))
                return countryAr;
            else
                return countryEn;
        }

        /**
         * Comes from the global Setting rather than from a field of this company, so every company
         * shares one currency code. The price strings in TUnityRow prefix it.
         */
        public String getPriceCode() {
            return Setting.currencyCodeShop;
        }
    }
}
