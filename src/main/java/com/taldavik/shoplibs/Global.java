/*
 * Static helpers shared across the shop app, built around the database connection con inherited
 * from ArbGlobal. openConnection creates con and must succeed before any query method here runs.
 * It prepares the local database on first run or when the version changes, keeps small local
 * tables of favourites, purchases and viewed items, and adds items to the ShopItems table. Image
 * lookups read the Images table first, fall back to a download from the web server and store the
 * result. Several getters turn table rows into comma-separated quoted GUID strings for an SQL
 * in-clause.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbactivity.ArbBaseActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbSecurity;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("all")
public class Global extends ArbGlobal {

    /**
     * The running application object; methods that need a context, resources or messages use it,
     * so it must be set before any of them is called.
     */
    public static MainApp act;
    /**
     * Compared against the getValueGuid result in addMatList, and used by GroupsActivity as the
     * parent of the top level.
     */
    public final static String nullGUID = "00000000-0000-0000-0000-000000000000";
    public final static AppClass.TUserInfo userInfo = new AppClass.TUserInfo();


    /**
     * Opens the database named by the company type and compares the stored version name with that
     * same database name. On a mismatch it runs the table script, stores the new version name and
     * code, and migrates login data from older databases. On a match with a lower stored version
     * code it only raises the stored code and calls setVersionUpdate. Returns false when the
     * database does not open or anything throws.
     */
    public static boolean openConnection() {
        try {
            addMes("openConnection: " + "OK");
            con = new ArbDbSQL(act, TypeApp.typeCompany.dataBase, true);
            if (con.open()) {
                addMes(TypeApp.typeCompany.dataBase);
                String versionStr = "";
                int versionCode = 0;
                // Without an Options table no settings are read, so the comparison below sees an
                // empty version name and takes the setup branch.
                if (con.checkOptionsExists()) {
                    versionStr  = Setting.getVersionName();
                    versionCode = Setting.getVersionUpdate();
                }
                if (!versionStr.equals(TypeApp.typeCompany.dataBase)) {
                    showMes(R.string.arb_start_setting);
                    // The table script runs first, then the version name and code are stored so
                    // that later starts take the else-branch.
                    con.executeFile(R.raw.tables, ArbSQLClass.ConvertFile.None);
                    Setting.setVersionName(TypeApp.typeCompany.dataBase);
                    Setting.setVersionUpdate(getVersionCode(act));
                    // Older databases are checked in this order; a later one with a saved password
                    // overwrites the customer GUID set by an earlier one.
                    checkConnectionOLD("Data_24");
                    checkConnectionOLD("Data_23");
                    checkConnectionOLD("Data_22");
                    checkConnectionOLD("Data_20");
                } else if (versionCode < getVersionCode(act)) {
                    addMes("Update " + Integer.toString(versionCode));
                    Setting.setVersionUpdate(getVersionCode(act));
                    setVersionUpdate();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            addError("Error134", e);
            return false;
        }
    }


    /**
     * Copies the customer name, password and customer GUID from an older database's Options table
     * into the current settings, but only when a password is stored, then empties that database's
     * Images and Options tables. Returns quietly if the database does not open or has no Options
     * table, and swallows every exception.
     */
    public static void checkConnectionOLD(String dbName) {
        try {
            ArbDbSQL con0 = new ArbDbSQL(act, dbName, true);
            if (!con0.open()) {
                return;
            }
            if (!con0.checkOptionsExists()) {
                return;
            }
            String customerName = con0.getValueStr("Options", "Name", "KeyName = 'customer'", "");
            String password = con0.getValueStr("Options", "Name", "KeyName = 'password'", "");
            String customerGUID = con0.getValueStr("Options", "Name", "KeyName = 'customerGUID'", "");
            if (!password.equals("")) {
                Setting.customerGUID = customerGUID;
                Setting.setLoginInfo(customerName, password);
            }
            // After Options is emptied, a later run finds no stored password there and copies
            // nothing again.
            con0.execute("delete from Images");
            con0.execute("delete from Options");
        } catch (Exception e) {
        }
    }


    /**
     * Upper case, in the same format as nullGUID.
     */
    public static String newGuid() {
        return UUID.randomUUID().toString().toUpperCase();
    }


    /**
     * True when the fav table has at least one row for the material; a failed query also gives
     * false.
     */
    public static boolean IsFAV(String matGUID) {
        try {
            String SQL = "GUID = '" + matGUID + "'";
            return (con.getCount("fav", SQL) > 0);
        } catch (Exception e) {
            addError("Error015", e);
            return false;
        }
    }


    /**
     * Toggles a favourite: removes the row if it exists, otherwise inserts it stamped with the
     * current time, which getFavGUID sorts by.
     */
    public static void SetFAV(String matGUID) {
        try {
            if (IsFAV(matGUID)) {
                String SQL = " delete from Fav where GUID = '" + matGUID + "'";
                con.execute(SQL);
            } else {
                String SQL = " insert into Fav (GUID, ModifiedDate) values ('" +
                        matGUID + "', '" + getDateTimeNowUS() + "')";
                con.execute(SQL);
            }
        } catch (Exception e) {
            addError("Error014", e);
        }
    }


    /**
     * Deleting first keeps a single Buy row per material and refreshes its timestamp, so buying
     * again moves the material to the front of getBuyagainGUID's newest-first list.
     */
    public static void SetBuy(String matGUID) {
        try {
            String SQL1 = " delete from Buy where GUID = '" + matGUID + "'";
            con.execute(SQL1);
            String SQL2 = " insert into Buy (GUID, ModifiedDate) values ('" +
                    matGUID + "', '" + getDateTimeNowUS() + "')";
            con.execute(SQL2);
        } catch (Exception e) {
            addError("Error016", e);
        }
    }


    /**
     * Inserts a material number into view only when the lookup does not return that same number.
     * The lookup returns 0 when no row exists, so a number of 0 always matches and is never
     * inserted.
     */
    public static void SetView(int matNumber) {
        try {
            int ID = con.getValueInt("view", "ID", "ID = " + Integer.toString(matNumber), 0);
            if (ID != matNumber) {
                String SQL2 = " insert into view (ID) values " +
                        "(" + Integer.toString(matNumber) + ")";
                con.execute(SQL2);
            }
        } catch (Exception e) {
            addError("Error012", e);
        }
    }


    /**
     * When the display uses the Name field, or both server Latin messages are blank, the result is
     * the company's isUseRightAutoLang flag; otherwise it is the inverse of that flag.
     */
    public static boolean isCheckMesLatin() {
        if (getFieldName1().equals("Name") ||
                (Setting.webLatinMessage0 + Setting.webLatinMessage1).trim().equals("")) {
            // أما الهدف من هذا الشرط فهو:
            // لإغلاق فكرة الرسائل اللاتينية في حال أن هذه الرسالة ليست موجودة في السيرفر
            return TypeApp.typeCompany.isUseRightAutoLang;
        } else {
            return !TypeApp.typeCompany.isUseRightAutoLang;
        }
    }


    /**
     * Returns Name when the device's Arabic state matches the company default, meaning an Arabic
     * default on an Arabic device or a non-Arabic default on a non-Arabic device. Returns
     * LatinName otherwise, and Name if an error occurs.
     */
    public static String getFieldName1() {
        try {
            if (TypeApp.typeCompany.isArabicDefault) {
                if (ArbInfo.isAutoArabic(act)) {
                    return "Name";
                } else {
                    return "LatinName";
                }
            } else {
                if (ArbInfo.isAutoArabic(act)) {
                    return "LatinName";
                } else {
                    return "Name";
                }
            }
        } catch (Exception e) {
            addError("Error119", e);
            return "Name";
        }
    }


    /**
     * Walks up the ParentGUID chain, putting each visible parent as "name/" before the ones
     * already collected. It starts at the parent, so the given group's own name is not included.
     * For C under B under A it returns "A/B/".
     */
    public static String getGroupsName(String GUID) {
        String msg = "";
        try {
            // Each pass queries the visible parent of the current GUID; the loop stops at the
            // first missing or hidden parent, so the path ends there.
            while (!GUID.equals("")) {
                String mySQL = " select GUID, " + getFieldName1() + " as Name from Groups " +
                        " where (IsView = 1) and GUID = (select ParentGUID from Groups where GUID = '" + GUID + "')";
                String GroupName = con.getValueSQL(mySQL, "Name", "");
                if (!GroupName.equals("")) {
                    msg = GroupName + "/" + msg;
                    // The same query runs again to read the parent's GUID, which becomes the next
                    // step up.
                    GUID = con.getValueSQL(mySQL, "GUID", "");
                } else {
                    GUID = "";
                }
            }
            return msg;
        } catch (Exception e) {
            addError("Error133", e);
            return "";
        }
    }


    public static void showMes(int strID) {
        showMes(act, strID);
    }


    public static void showMes(String strMes) {
        showMes(act, strMes);
    }


    // escapes single quotes so text can be placed inside an SQL string literal
    private static String sqlQuote(String text) {
        // Null passes through; string concatenation later turns it into the text null. A normal
        // value such as O'Brien becomes O''Brien.
        if (text == null) {
            return null;
        }
        return text.replace("'", "''");
    }


    /**
     * Adds a quantity to ShopItems. If a row already exists for the same material, unit, size,
     * color and notes, its Qty is raised; otherwise a new row is inserted. For example, adding 2
     * and then 3 of the same variant leaves one row with Qty 5. When web receiving is off or qty
     * is not positive, it shows a message and returns false.
     */
    public static boolean addMatList(AppClass.TMatRow m,
                                     double qty, int unityID, final String size, final String color, final String notes) {
        final String SQL;
        String guid;
        int number;
        try {
            if (!Setting.isWebReceive) {
                showMes(R.string.mes_you_can_not_send_purchase);
                return false;
            }
            if (qty <= 0) {
                showMes(R.string.please_confirm_the_quantity);
                return false;
            } else {
                guid = con.getValueGuid(
                        "ShopItems", "GUID",
                        "MaterialGUID = '" + m.GUID + "' and " +
                                "Unity = " + Integer.toString(unityID) + " and " +
                                "Size = '" + sqlQuote(size) + "' and " +
                                "Color = '" + sqlQuote(color) + "' and " +
                                "Notes = '" + sqlQuote(notes) + "'");
                // A result other than nullGUID means a matching row exists, and only its quantity
                // changes.
                if (!guid.equals(Global.nullGUID)) {
                    SQL = " update ShopItems set  Qty = Qty + " + Double.toString(qty) + " where GUID = '" + guid + "'";
                } else {
                    // The new Number is the current maximum plus one, so it is 7 when the highest
                    // existing row is 6.
                    number = con.getValueMax(
                            "ShopItems", "Number", "") + 1;
                    // BillGUID is written with the same value as nullGUID.
                    SQL = "insert into ShopItems " +
                            " (GUID, Number, MaterialGUID, Qty, Unity, Size, Color, Notes, BillGUID) " +
                            " values " +
                            " ('" + newGuid() + "', " + Integer.toString(number) + ", '" + m.GUID + "', " +
                            Double.toString(qty) + ", " + Integer.toString(unityID) + ", " +
                            "'" + sqlQuote(size) + "', '" + sqlQuote(color) + "', '" + sqlQuote(notes) + "', '00000000-0000-0000-0000-000000000000')";
                }
                con.execSQL(SQL);
                showMes(R.string.successfully_added);
                return true;
            }
        } catch (Exception e) {
            addError("Error036", e);
            return false;
        }
    }


    /**
     * Shows a login prompt instead of the list only when materials are hidden and no customer GUID
     * is set. Otherwise it starts MatsActivity with all five values as string extras, passed
     * unchanged.
     */
    public static void showMatsActivity(ArbBaseActivity activity, String Title, String GroupGUID, String SearchMat, String Barcode, String Fav) {
        try {
            if (Setting.customerGUID.equals("") && Setting.isHideMaterials) {
                showMes(R.string.mes_please_login);
            } else {
                Intent intent = new Intent(activity, MatsActivity.class);
                intent.putExtra("Title", Title);
                intent.putExtra("GroupGUID", GroupGUID);
                intent.putExtra("SearchMat", SearchMat);
                intent.putExtra("Barcode", Barcode);
                intent.putExtra("Fav", Fav);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            addError("Error024", e);
        }
    }


    public static String currectString(String strText) {
        return ArbGlobal.currectString(strText);
    }


    public static String restoreCurrect(String strText) {
        return ArbGlobal.restoreCurrect(strText);
    }


    /**
     * Encrypts through ArbAES with the key below; any exception returns an empty string, so a
     * failure looks like an empty result.
     */
    public static String encrypt(String mText) {
        try {
            String KeyEncript = "ENCRYPTION_KEY_PLACEHOLDER";
            ArbAES aes = new ArbAES();
            return aes.encrypt(mText, KeyEncript);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Reverses encrypt with the same key; a failure also returns an empty string.
     */
    public static String decrypt(String mText) {
        try {
            String KeyEncript = "ENCRYPTION_KEY_PLACEHOLDER";
            ArbAES aes = new ArbAES();
            return aes.decrypt(mText, KeyEncript);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Encrypts the ArbSecurity.getIMEI value prefixed with Shop, then trims it and strips newlines
     * so the result is a single line.
     */
    public static String getIMEIFingerprint(Activity activity) {
        return encrypt("Shop" + ArbSecurity.getIMEI(activity)).trim().replace("\n", "");
    }


    /**
     * Base URL ending in a slash; downloadImage appends the images path to it.
     */
    public static String getUrlWeb() {
        if (UpdateNetwork.isUseSSL) {
            return "https://" + TypeApp.typeCompany.serverWeb + "/";
        } else {
            return "http://" + TypeApp.typeCompany.serverWeb + "/";
        }
    }


    /**
     * Returns the stored bitmap for a GUID from Images, or null when no row exists. The cursor is
     * closed on every path, and query errors reach the caller.
     */
    public static Bitmap getImage(String GUID) throws Exception {
        String mySQL = "select Data from Images where GUID = '" + GUID + "'";
        ArbDbCursor cr = con.rawQuery(mySQL);
        try {
            cr.moveToFirst();
            if (!cr.isAfterLast()) {
                return cr.getBitmap("Data");
            } else {
                return null;
            }
        } finally {
            if (cr != null)
                cr.close();
        }
    }


    /**
     * Lets only one downloadImage call run at a time; other callers loop on sleepThread(10) until
     * the finally block releases the flag.
     */
    private static final AtomicBoolean isRunDownloadImage = new AtomicBoolean(false);
    /**
     * Returns the cached image for a GUID when one is stored. Otherwise it downloads the image
     * from the server's images folder, inserts it into Images and returns it. With isRefresh the
     * cached row is deleted first, so the image is fetched again. A failed decode or any exception
     * gives null, and because returns inside try still run finally, the flag is released on every
     * path.
     */
    public static Bitmap downloadImage(String GUID, boolean isRefresh) {
        Bitmap bitmap = null;
        while (!isRunDownloadImage.compareAndSet(false, true)) {
            sleepThread(10);
        }
        try {
            if (isRefresh) {
                String mySQL = " delete from Images where GUID = '" + GUID + "'";
                con.execute(mySQL);
            } else {
                String SQL = "GUID = '" + GUID + "'";
                int Counter = con.getCount("Images", SQL);
                if (Counter > 0) {
                    return getImage(GUID);
                }
            }
            // The URL is the base URL, then images/, the GUID and the company file extension.
            String mURL = getUrlWeb() + "images/" + GUID + TypeApp.typeCompany.typeFileWeb;
            URL url = new URL(mURL);
            try (InputStream input = url.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            if (bitmap == null) {
                addMes("downloadImage: Null_" + GUID);
                return null;
            }
            // The table is checked again just before the insert, so a row added in the meantime is
            // not duplicated; that stored copy is returned instead.
            int Counter = con.getCount("Images", "GUID = '" + GUID + "'");
            if (Counter > 0) {
                return getImage(GUID);
            }
            String insSQL = " insert into Images " +
                    " (GUID, Data) values (?, ?) ";
            // Bound parameters write the GUID and the bitmap through bindStr and bindBitmap rather
            // than SQL text.
            ArbDbStatement statement = con.compileStatement(insSQL);
            statement.bindStr(1, GUID);
            statement.bindBitmap(2, bitmap);
            statement.executeInsert();
        } catch (Exception e) {
            addError("Error018", e);
            bitmap = null;
        } finally {
            isRunDownloadImage.set(false);
        }
        return bitmap;
    }


    /**
     * Diagnostic: fetches a fixed test image and logs each numbered step and whether decoding gave
     * a bitmap; the bitmap is neither stored nor returned.
     */
    public static void downloadTest() {
        try {
            Bitmap bitmap;
            addMes("downloadTest: 00");
            URL url = new URL("http://images.example/test.jpg");
            addMes("downloadTest: 01");
            bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
            addMes("downloadTest: 02");
            if (bitmap == null) {
                addMes("downloadImage: " + "Null_");
            } else {
                addMes("****************downloadImage: " + "OK");
            }
            addMes("downloadTest: 03");
        } catch (Exception e) {
            addError("Error018", e);
        }
    }


    /**
     * Recycles only a non-null bitmap that is not yet recycled; the bitmap must not be drawn
     * afterwards.
     */
    public static void freeBitmap(Bitmap b) {
        try {
            if (b != null) {
                if (!b.isRecycled()) {
                    b.recycle(); // free memory
                }
            }
        } catch (Exception e) {
            // ignore.
        }
    }


    /**
     * Only multi-shop builds recolor the dialog's title layout with the company colorLCD; other
     * builds leave it unchanged.
     */
    public static void reloadStyleTitle(Dialog d) {
        if (!TypeApp.isMultiShop) {
            return;
        }
        try {
            LinearLayout LLayoutTitle = d.findViewById(R.id.layoutTitle);
            LLayoutTitle.setBackgroundColor(TypeApp.typeCompany.colorLCD);
        } catch (Exception e) {
            addError("Error073", e);
        }
    }


    /**
     * Sets the general button drawable first. In multi-shop builds the two-argument overload then
     * replaces it with a pressed/enabled state list; in other builds the drawable stays.
     */
    public static void setStyleButton(View v) {
        v.setBackgroundResource(getButtonGeneral());
        setStyleButton(v, act.getResources().getColor(R.color.style_button_back));
    }


    public static void setStyleButton(View v, int color) {
        if (!TypeApp.isMultiShop) {
            return;
        }
        try {
            // The pressed state is added before the enabled one because StateListDrawable uses the
            // first matching state, and a pressed button is also enabled.
            StateListDrawable states = new StateListDrawable();
            GradientDrawable drawable0 = new GradientDrawable();
            drawable0.setColor(act.getResources().getColor(R.color.button_pressed));
            states.addState(new int[]{android.R.attr.state_pressed}, drawable0);
            GradientDrawable drawable1 = new GradientDrawable();
            drawable1.setColor(color);
            states.addState(new int[]{android.R.attr.state_enabled}, drawable1);
            v.setBackground(states);
        } catch (Exception e) {
            addError("Error049", e);
        }
    }


    public static int getButtonBox() {
        return R.drawable.button_box;
    }


    /**
     * An indexStyle of 1 selects the second general style; any other value uses the first.
     */
    public static int getButtonGeneral() {
        int index = R.drawable.button_general;
        if (Setting.indexStyle == 1) {
            index = R.drawable.button_general_2;
        }
        return index;
    }


    /**
     * Builds a list such as 'A','B' from the 25 most recently set favourites, ready for an SQL
     * in-clause; it is empty when there are none or on error.
     */
    public static String getFavGUID() {
        String SQL;
        try {
            SQL = " select GUID from Fav order by ModifiedDate DESC limit 25 ";
            ArbDbCursor cr = con.rawQuery(SQL);
            try {
                cr.moveToFirst();
                String s = "";
                while (!cr.isAfterLast()) {
                    if (!s.equals("")) {
                        s = s + ",";
                    }
                    s = s + "'" + cr.getGuid("GUID") + "'";
                    cr.moveToNext();
                }
                return s;
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        } catch (Exception e) {
            addError("Error146", e);
            return "";
        }
    }


    /**
     * Same list format for every offer material in Number order, with no limit.
     */
    public static String getOffersGUID() {
        String SQL;
        try {
            SQL = " select MaterialGUID from Offers order by Number";
            ArbDbCursor cr = con.rawQuery(SQL);
            try {
                cr.moveToFirst();
                String s = "";
                while (!cr.isAfterLast()) {
                    if (!s.equals("")) {
                        s = s + ",";
                    }
                    s = s + "'" + cr.getGuid("MaterialGUID") + "'";
                    cr.moveToNext();
                }
                return s;
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        } catch (Exception e) {
            addError("Error149", e);
            return "";
        }
    }


    /**
     * -1 means the default of 30. Only when exactly 3 are requested and fewer purchases exist is
     * the list padded with the newest materials not bought: 1 purchase gives 2 padding rows.
     */
    public static AppClass.ResBuy getBuyagainGUID(int maxCount) {
        try {
            AppClass.ResBuy resBuy = new AppClass.ResBuy();
            if (maxCount == -1) {
                maxCount = 30;
            }
            String SQL = " select GUID from Buy order by ModifiedDate DESC limit " + maxCount;
            ArbDbCursor cr = con.rawQuery(SQL);
            try {
                // The logged row count is only a diagnostic message.
                addMes("Buy getCountRow: " + cr.getCountRow());
                cr.moveToFirst();
                while (!cr.isAfterLast()) {
                    if (!resBuy.guid.equals("")) {
                        resBuy.guid = resBuy.guid + ",";
                    }
                    resBuy.guid = resBuy.guid + "'" + cr.getGuid("GUID") + "'";
                    resBuy.count++;
                    cr.moveToNext();
                }
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
            if (maxCount == 3 &&
                    resBuy.count < maxCount) {
                // Fewer than maxCount purchases means every Buy row is listed already
                SQL = " select GUID from Materials where GUID not in (select GUID from Buy) order by Number DESC limit " + Integer.toString(maxCount - resBuy.count);
                cr = con.rawQuery(SQL);
                try {
                    addMes("Buy getCountRow: " + cr.getCountRow());
                    cr.moveToFirst();
                    while (!cr.isAfterLast()) {
                        if (!resBuy.guid.equals("")) {
                            resBuy.guid = resBuy.guid + ",";
                        }
                        resBuy.guid = resBuy.guid + "'" + cr.getGuid("GUID") + "'";
                        resBuy.count++;
                        cr.moveToNext();
                    }
                } finally {
                    if (cr != null) {
                        cr.close();
                    }
                }
            }
            return resBuy;
        } catch (Exception e) {
            addError("Error147", e);
            return new AppClass.ResBuy();
        }
    }


    /**
     * Lists Random GUIDs in ascending Number order when isIncrement is true, otherwise descending;
     * a count of -1 means no limit. The result also carries how many GUIDs were listed.
     */
    public static AppClass.ResBuy getRandomGUID(boolean isIncrement, int count) {
        try {
            String SQL;
            AppClass.ResBuy resBuy = new AppClass.ResBuy();
            if (isIncrement) {
                SQL = " select GUID from Random " +
                        " order by Number ";
            } else {
                SQL = " select GUID from Random " +
                        " order by Number DESC ";
            }
            if (count != -1) {
                SQL = SQL + " limit " + count;
            }
            ArbDbCursor cr = con.rawQuery(SQL);
            try {
                addMes("RandomGUID getCountRow: " + cr.getCountRow());
                cr.moveToFirst();
                while (!cr.isAfterLast()) {
                    if (!resBuy.guid.equals("")) {
                        resBuy.guid = resBuy.guid + ",";
                    }
                    resBuy.guid = resBuy.guid + "'" + cr.getGuid("GUID") + "'";
                    resBuy.count++;
                    cr.moveToNext();
                }
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
            return resBuy;
        } catch (Exception e) {
            addError("Error148", e);
            return new AppClass.ResBuy();
        }
    }


    /**
     * Takes at most two Fast GUIDs, with no ordering given, in the same quoted list format along
     * with their count.
     */
    public static AppClass.ResBuy getFastGUID() {
        try {
            String SQL;
            AppClass.ResBuy resBuy = new AppClass.ResBuy();
            SQL = " select GUID from Fast " + " limit 2";
            ArbDbCursor cr = con.rawQuery(SQL);
            try {
                addMes("FastGUID getCountRow: " + cr.getCountRow());
                cr.moveToFirst();
                while (!cr.isAfterLast()) {
                    if (!resBuy.guid.equals("")) {
                        resBuy.guid = resBuy.guid + ",";
                    }
                    resBuy.guid = resBuy.guid + "'" + cr.getGuid("GUID") + "'";
                    resBuy.count++;
                    cr.moveToNext();
                }
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
            return resBuy;
        } catch (Exception e) {
            addError("Error148", e);
            return new AppClass.ResBuy();
        }
    }


    public static void setVersionUpdate() {
    }
}
