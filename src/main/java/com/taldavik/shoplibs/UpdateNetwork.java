/*
 * Copies shop data from a remote web database into the local database and sends customer orders,
 * payments and registrations back to the remote one. excute stores the local connection and opens
 * the remote one. It tries SSL first and falls back to a plain connection; every method that uses
 * conExport depends on that call having succeeded. syncStart runs a fixed chain of sync steps on a
 * worker thread, then reloads the screen on the UI thread and checks the login. Most steps clear
 * one local table and refill it row by row from the matching remote table; the materials steps
 * instead replace rows one GUID at a time. The order path also writes to remote tables, then moves
 * the local cart into history.
 */
package com.taldavik.shoplibs;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import java.util.Random;

/**
 * One remote connection per instance, kept in conExport. syncStart, checkLogin and the send
 * methods each start their own thread, and all of those threads read that field. No method here is
 * synchronised.
 */
public class UpdateNetwork {
    /**
     * Local database. The sync steps clear and fill its tables, and getRandomGroup reads its
     * Groups table. Set by excute; sendOrderLive and restartSettingAll use Global.con instead.
     */
    public ArbDbSQL con;
    /**
     * Remote connection built in openConnectionShop. It is null until excute has run, so
     * getVersion, updateImages, checkLogin and every sync or send method depend on that call
     * coming first.
     */
    private ArbDbSQL conExport;
    /**
     * Activity handed to the ArbDbSQL constructor each time a remote connection object is built.
     */
    private BaseActivity act;
    /**
     * Static, so shared by every instance. It records whether the last successful open used SSL
     * (true) or the plain fallback (false), and keeps its value when both attempts fail.
     */
    public static boolean isUseSSL = true;

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String sqlStr(String value) {
        // A null value becomes an empty string, so callers treat null and empty alike;
        // sendRegisterLive's required-field checks rely on this.
        if (value == null) return "";
        // Backslashes are doubled, then each single quote is doubled, so the value can sit between
        // quotes in SQL text. Example: it's becomes it''s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // *************open connection to server
    private boolean openConnectionShop() {

        // One settings object serves both attempts; only isStartSSL changes before the second.
        ArbSQLClass.TConnection conData = new ArbSQLClass.TConnection(0);

        conData.type = ArbSQLClass.TypeSQL.Web;
        // Server, database and user name come from the company's web fields.
        conData.server = TypeApp.typeCompany.serverWeb;
        conData.database = TypeApp.typeCompany.databaseWeb;
        conData.username = TypeApp.typeCompany.usernameWeb;
        // The stored web password goes through Global.encrypt before being handed to the
        // connection.
        conData.password = Global.encrypt(TypeApp.typeCompany.passwordWeb);
        conData.isStartSSL = true;
        // The first attempt is built with SSL on, and open() decides which branch follows.
        conExport = new ArbDbSQL(this.act, conData, true);
        // On success the message is shown, SSL = True is logged and the static flag is set before
        // returning true.
        if (conExport.open()) {
            Global.showMes(R.string.successful_connection_to_the_server);
            Global.addMes("SSL = True");
            isUseSSL = true;
            return true;
        } else {
            //*********** Connection with SQL not SSL
            conData.isStartSSL = false;
            conExport = new ArbDbSQL(this.act, conData, true);
            // If the plain connection opens, the method reports success exactly as the SSL branch
            // does, except that isUseSSL becomes false.
            if (conExport.open()) {
                Global.showMes(R.string.successful_connection_to_the_server);
                Global.addMes("SSL = False");
                isUseSSL = false;
                return true;
            } else {
                // Both attempts failed. A message is shown, conExport holds the unopened second
                // object, and isUseSSL keeps its earlier value.
                Global.showMes(R.string.no_connection_to_the_server);
                return false;
            }
        }

    }

    //****************************************************************************************************
    public boolean excute(final BaseActivity act, final ArbDbSQL con) {
        // The activity and local connection are stored before connecting because
        // openConnectionShop passes this.act to the connection. The result is true only when one
        // of the two attempts opened.
        this.act = act;
        this.con = con;
        // Calling excute again builds and opens a fresh remote connection and replaces the
        // previous conExport object.
        return openConnectionShop();
    }

    //****************************************************************************************************
    public int getVersion() {
        // Delegates to the remote connection, so excute must have been called first.
        return conExport.getVersion();
    }

    /**
     * Calls updateImages on the remote connection for the gallery, groups and mats image sets in
     * that order, each with the flag true.
     */
    public void updateImages() {
        conExport.updateImages("gallery", true);
        conExport.updateImages("groups", true);
        conExport.updateImages("mats", true);
    }

    //****************************************************************************************************
    public void syncStart() {
        // Progress is shown on the calling thread before the worker starts; the worker's finally
        // block hides it.
        Global.act.showProgress(R.string.login_wait);

        // All network and local database work runs on this worker thread. Each sync step catches
        // and logs its own exceptions, so a failure in one table does not stop the steps after it.
        Thread thread = new Thread() {
            public void run() {
                // Order matters here. syncOptions goes first because restartSettingAll can wipe
                // Gallery, Groups and Images and because the Setting flags tested below are read
                // only after it returns. syncGroups comes before syncFast and syncRandom because
                // getRandomGroup reads the local Groups table it refills.
                try {

                    //*********** Options ***********
                    syncOptions();

                    //*********** Groups ***********
                    syncGroups();
                    // Offers are refreshed on every sync, before the gallery block, whatever the
                    // interface settings say.
                    syncOffers();

                    //*********** SyncGallery ***********
                    if (Setting.isShowMainInterface) {
                        // Gallery, Fast and Random are refilled only when the main interface
                        // setting is on. Otherwise the local Fast and Random tables keep whatever
                        // rows they had.
                        syncGallery();
                        syncFast();
                        syncRandom();
                    }

                    //*********** Tables ***********
                    if (Setting.isUseTablesSystem) {
                        // Tables are synced only with the tables system setting on; properties,
                        // regions and branches below are each gated by their own flag in the same
                        // way.
                        syncTables();
                    }

                    //*********** Properties ***********
                    if (Setting.isUseMaterialProperties)
                        syncProperty();

                    //*********** Regions ***********
                    if (Setting.isShowRegions)
                        syncRegions();

                    //*********** Branches ***********
                    if (TypeApp.typeCompany.isBranches)
                        syncBranches();

                    //*********** materials all ***********
                    syncMaterialsAll();

                    //*********** loadAdapters ***********
                    Global.act.runOnUiThread(new Runnable() {
                        // Runs on the UI thread. It rebuilds the adapters and main screen from the
                        // refreshed local tables, then calls checkLogin, which starts its own
                        // worker thread.
                        public void run() {
                            try {
                                Global.act.loadAdapterAll();
                                Global.act.reloadMain();
                                // The true flag tells checkLogin this call comes from the start-up
                                // sync and is passed on to clickLogout.
                                checkLogin(Global.act, true);
                            } catch (Exception e) {
                                // A failure while rebuilding the screen is logged under the same
                                // code as the sync failures.
                                Global.addError("Error019", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches what the individual steps did not, such as a failure while posting
                    // the UI runnable.
                    Global.addError("Error019", e);
                } finally {
                    // Runs on the worker thread as soon as the runnable is posted, so the progress
                    // can disappear before loadAdapterAll has run.
                    Global.act.hideProgress();
                }
            }
        };
        thread.start();
    }

    //**********************************************************************************************
    private void syncOptions() {
        try {
            // Options come back as KeyName/Name pairs; there is no filter or order, so every
            // remote option row is read.
            ArbDbCursor items = conExport.rawQuery("select KeyName, Name from options");
            while (!items.isAfterLast()) {
                String keyName = items.getStr("KeyName");
                String Name = items.getStr("Name");
                // Each pair is stored through Setting.setStr under its key.
                Setting.setStr(keyName, Name);
                items.moveToNext();
            }
            // Closed before reloadSettingWeb, which runs only after every option has been stored.
            items.close();
            // The isShowMainInterface flag is logged just after this reload.
            Setting.reloadSettingWeb();

            Global.addMes("isShowMainInterface: " + Setting.isShowMainInterface);

            // When the image GUID held in the web settings differs from the locally stored one,
            // the local gallery, group and image data is reset through restartSettingAll.
            if (!Setting.webUpdateImageGUID.equals(Setting.getUpdateImageGUID())) {
                Global.addMes("******************restartSettingAll");
                restartSettingAll();
            }

        } catch (Exception e) {
            // An error here skips the reload and the GUID check, and syncStart carries on with the
            // flags it already had.
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    public static void restartSettingAll() {
        // Static and uses Global.con, so it works without an instance or excute. A failing delete
        // jumps to the catch and leaves setUpdateImageGUID uncalled, so the later deletes in the
        // list are skipped too.
        try {
            // Gallery and Groups are emptied here as well as in their own sync steps; Images is
            // cleared only here.
            Global.con.execute("delete from Gallery");
            Global.con.execute("delete from Groups");
            Global.con.execute("delete from Images");
            // Called only after all three deletes succeed.
            Setting.setUpdateImageGUID();
            Global.addMes("Restart Images");
        } catch (Exception e) {
            Global.addError("Error134", e);
        }
    }

    //**********************************************************************************************
    private void syncGallery() {
        try {
            //*********** Gallery
            con.execute(" delete from Gallery");
            String sql = " select * from gallery " +

                    " where (IsView = 1) " +

                    " order by Number ";

            // Only visible gallery rows are fetched, in Number order, so local rows are inserted
            // in that order.
            ArbDbCursor items = conExport.rawQuery(sql);
            // The loop reads the current row before calling moveToNext and ends when isAfterLast
            // reports true; the same pattern is used in every sync loop below.
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                int number = items.getInt("Number");
                String name = items.getStr("Name");
                String latinName = items.getStr("LatinName");
                String groupGUID = items.getGuid("GroupGUID");
                String materialGUID = items.getGuid("MaterialGUID");
                int ord = items.getInt("Ord");
                boolean isView = items.getBool("IsView");
                boolean isImage = items.getBool("IsImage");

                // The insert is compiled for each row and bound by position. Bind indexes 1 to 9
                // must follow the column list order.
                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Gallery " +
                                " (GUID, Number, Name, LatinName, GroupGUID, MaterialGUID, Ord, IsView, IsImage) " +
                                " values (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.bindStr(3, name);
                insertStmt.bindStr(4, latinName);
                insertStmt.bindGuid(5, groupGUID);
                insertStmt.bindGuid(6, materialGUID);
                insertStmt.bindInt(7, ord);
                insertStmt.bindBool(8, isView);
                insertStmt.bindBool(9, isImage);
                insertStmt.executeInsert();

                // An image download is requested for every gallery row. Unlike the groups,
                // branches and property loops, it does not check IsImage first.
                Global.downloadImage(guid, false);
                items.moveToNext();
            }
            // The cursor is closed only after the loop; an exception inside it skips this close
            // and goes to the catch.
            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncMaterialsAll() {
        // Refreshes only the materials the home screen lists need, not the whole catalogue.
        Global.addMes("*********syncMaterialsAll");
        try {

            // Collects GUID lists from Global for favourites, offers, buy-again, fast and random
            // items, and joins the non-empty ones with commas. Each part goes straight into an SQL
            // in (...) list, so each must already be a quoted, comma-separated GUID list. Example:
            // favourites 'a','b' and offers 'c' give 'a','b','c'.
            String guid = "";

            //******************getFav
            String favGUID = Global.getFavGUID();
            if (!favGUID.equals(""))
                guid += favGUID;

            //******************getOffers
            String offersGUID = Global.getOffersGUID();
            if (!offersGUID.equals("")) {
                // A comma is added only when something came before, so an empty favourites list
                // leaves no leading comma.
                if (!guid.equals("")) guid += ",";
                guid += offersGUID;
            }

            //******************getBuyagain
            String buyAgainGUID = Global.getBuyagainGUID(-1).guid;
            if (!buyAgainGUID.equals("")) {
                if (!guid.equals("")) guid += ",";
                guid += buyAgainGUID;
            }

            //******************getFast
            String fastGUID = Global.getFastGUID().guid;
            if (!fastGUID.equals("")) {
                if (!guid.equals("")) guid += ",";
                guid += fastGUID;
            }

            //******************getRandom
            String randomGUID = Global.getRandomGUID(true, -1).guid;
            if (!randomGUID.equals("")) {
                if (!guid.equals("")) guid += ",";
                guid += randomGUID;
            }

            // With no GUIDs at all, syncMaterials is not called. Given an empty list, it would
            // skip its GUID filter and copy every visible material.
            if (!guid.equals(""))
                syncMaterials("", "", "", guid);

        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncGroups() {
        // Clears local Groups and refills it with the visible remote groups that lead to
        // materials.
        Global.addMes("*********SyncGroups");
        try {
            //*********** Groups
            con.execute(" delete from Groups");

            String sql = " select * from `groups` " +

                    " where (IsView = 1) ";

            // With stock hiding on, a visible group is kept when it has a material with Qty above
            // zero, or is the parent of a visible group that has one; with it off, any material
            // counts. Only one parent level is checked, so a grandparent with no direct materials
            // is not copied.
            if (Setting.isMatStoreHide) {
                sql += " and (GUID in (select GroupGUID from mats where Qty > 0) or GUID in (select ParentGUID from `groups` where (IsView = 1) and GUID in (select GroupGUID from mats where Qty > 0) )) ";
            } else {
                sql += " and (GUID in (select GroupGUID from mats) or GUID in (select ParentGUID from `groups` where (IsView = 1) and GUID in (select GroupGUID from mats) )) ";
            }

            // Rows are inserted in Number order, which getRandomGroup later draws from.
            sql += " order by Number ";

            // The query runs against the remote `groups` table; the backticks quote the table
            // name, as in the subqueries above.
            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                int number = items.getInt("Number");
                String name = items.getStr("Name");
                String latinName = items.getStr("LatinName");
                String parentGUID = items.getGuid("ParentGUID");
                int ord = items.getInt("Ord");
                // MaterialsCells is copied as an integer into the local column of the same name.
                int materialsCells = items.getInt("MaterialsCells");
                boolean isView = items.getBool("IsView");
                boolean isImage = items.getBool("IsImage");

                // The local column order differs from the read order (MaterialsCells comes fifth),
                // so bind indexes follow the column list, not the variables.
                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Groups " +
                                " (GUID, Number, Name, LatinName, MaterialsCells, ParentGUID, Ord, IsView, IsImage) " +
                                " values (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.bindStr(3, name);
                insertStmt.bindStr(4, latinName);
                insertStmt.bindInt(5, materialsCells);
                insertStmt.bindGuid(6, parentGUID);
                insertStmt.bindInt(7, ord);
                insertStmt.bindBool(8, isView);
                insertStmt.bindBool(9, isImage);
                insertStmt.executeInsert();

                // Images are requested only for groups flagged IsImage.
                if (isImage)
                    Global.downloadImage(guid, false);
                items.moveToNext();
            }
            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncRandom() {
        Global.addMes("*********syncRandom");
        try {
            // Picks three leaf groups: the second excludes the first and the third excludes both.
            // getRandomGroup can still return nullGUID or a repeat when it runs out of tries.
            String guid1 = getRandomGroup(Global.nullGUID, Global.nullGUID);
            String guid2 = getRandomGroup(guid1, Global.nullGUID);
            String guid3 = getRandomGroup(guid1, guid2);

            // These lists are read before Random is cleared. Materials already shown as
            // favourites, offers, buy-again or fast items are excluded from the query below.
            String favGUID = Global.getFavGUID();
            String buyagainGUID = Global.getBuyagainGUID(-1).guid;
            String offersGUID = Global.getOffersGUID();
            String fastGUID = Global.getFastGUID().guid;

            // Cleared before the remote query runs, so a failed query leaves Random empty.
            con.execute(" delete from Random");

            // Only visible materials that have an image qualify.
            String sql = " select GUID from mats " +

                    " where (IsView = 1) and (IsImage = 1) ";

            if (Setting.isMatStoreHide) {
                sql += " and Qty > 0 ";
            }

            // Each exclusion is appended only when its list is non-empty, since an empty not in ()
            // list is not valid SQL.
            if (!favGUID.equals(""))
                sql += " and GUID not in (" + favGUID + ")";

            if (!offersGUID.equals(""))
                sql += " and GUID not in (" + offersGUID + ")";

            if (!buyagainGUID.equals(""))
                sql += " and GUID not in (" + buyagainGUID + ")";

            if (!fastGUID.equals(""))
                sql += " and GUID not in (" + fastGUID + ")";

            // Limits the picks to the three chosen groups; duplicates among them simply repeat a
            // condition.
            sql += " and (GroupGUID = '" + guid1 + "' or GroupGUID = '" + guid2 + "' or GroupGUID = '" + guid3 + "')";

            // At most eight rows. With no order by, the server decides which eight. Number counts
            // from 1 in cursor order, e.g. 1 to 8.
            sql += " limit 8";

            ArbDbCursor items = conExport.rawQuery(sql);
            int number = 0;
            while (!items.isAfterLast()) {
                number++;

                String guid = items.getGuid("GUID");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Random " +
                                " (GUID, Number) " +
                                " values (?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.executeInsert();

                items.moveToNext();
            }
            items.close();

        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    // Picks a random visible leaf group that differs from the two given groups
    private String getRandomGroup(String guid1, String guid2) throws Exception {
        // maxNumber is the highest Number among visible local groups and bounds both the random
        // range and the number of tries. Example: maxNumber 5 draws from 1 to 5 with at most 5
        // tries. maxNumber 0 skips the loop and returns nullGUID, so nextInt(0), which would
        // throw, is never reached.
        int maxNumber = con.getValueMax("Groups", "Number", "IsView = 1");
        String guid = Global.nullGUID;
        int i = 0;
        // Stops at the first draw that is neither nullGUID nor either excluded GUID, or after
        // maxNumber tries. In the second case the last draw is returned even when it matches an
        // excluded value.
        while ((guid.equals(Global.nullGUID) || guid.equals(guid1) || guid.equals(guid2)) && (i < maxNumber)) {
            i++;
            // A new Random is created per draw. The result is 1 to maxNumber inclusive, and a draw
            // may match no group when numbers have gaps.
            int number = new Random().nextInt(maxNumber) + 1;

            // Only visible groups that are no group's parent qualify, so only leaf groups are
            // picked.
            String where = "IsView = 1 and GUID not in (select ParentGUID from Groups) and Number = " + number;
            guid = con.getValueGuid("Groups", "GUID", where);
        }
        return guid;
    }

    //**********************************************************************************************
    private void syncFast() {
        Global.addMes("*********syncFast");
        try {
            // One random leaf group supplies the fast items; guid is reused below for each
            // material row.
            String guid = getRandomGroup(Global.nullGUID, Global.nullGUID);

            con.execute(" delete from Fast");

            String sql = " select GUID from mats " +

                    " where (IsView = 1) and (IsImage = 1) ";

            // The group GUID is placed in quotes inside the SQL text.
            sql += " and GroupGUID = '" + guid + "'";

            if (Setting.isMatStoreHide) {
                sql += " and Qty > 0 ";
            }

            // At most two materials; Number records 1 and 2 in cursor order.
            sql += " limit 2";

            ArbDbCursor items = conExport.rawQuery(sql);
            int number = 0;
            while (!items.isAfterLast()) {
                number++;

                guid = items.getGuid("GUID");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Fast " +
                                " (GUID, Number) " +
                                " values (?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.executeInsert();

                items.moveToNext();
            }

            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncOffers() {
        Global.addMes("*********syncOffers");
        try {
            //*********** Offers
            con.execute(" delete from Offers");
            String sql = " select * from offers " +
                    " order by Number ";

            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                int number = items.getInt("Number");
                String guid = items.getGuid("GUID");
                String materialGUID = items.getGuid("MaterialGUID");
                // Price is stored as a double in the local Price column.
                double price = items.getDouble("Price");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Offers " +
                                " (Number, GUID, MaterialGUID, Price) " +
                                " values (?, ?, ?, ?) ");
                insertStmt.bindInt(1, number);
                insertStmt.bindGuid(2, guid);
                insertStmt.bindGuid(3, materialGUID);
                insertStmt.bindDouble(4, price);
                insertStmt.executeInsert();

                // Every offer price is logged as it is copied.
                Global.addMes("Offer: " + price);

                // Images are requested only for offers numbered 4 or lower: offers 1 to 4 get one,
                // offer 5 does not.
                if (number <= 4)
                    Global.downloadImage(materialGUID, false);
                items.moveToNext();
            }
            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncRegions() {
        Global.addMes("*********syncRegions");
        try {
            //*********** Addy
            con.execute(" delete from Addy");
            String sql = " select * from addy " +
                    " where (IsView = 1) " +
                    " order by Number ";

            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                int number = items.getInt("Number");
                String name = items.getStr("Name");
                String latinName = items.getStr("LatinName");
                // Shipping is copied per region as a double; ParentGUID keeps the nesting of
                // regions.
                double shipping = items.getDouble("Shipping");
                String parentGUID = items.getGuid("ParentGUID");
                boolean isView = items.getBool("IsView");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Addy " +
                                " (GUID, Number, Name, LatinName, Shipping, ParentGUID, IsView) " +
                                " values (?, ?, ?, ?, ?, ?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.bindStr(3, name);
                insertStmt.bindStr(4, latinName);
                insertStmt.bindDouble(5, shipping);
                insertStmt.bindGuid(6, parentGUID);
                insertStmt.bindBool(7, isView);
                insertStmt.executeInsert();

                items.moveToNext();
            }
            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncBranches() {
        Global.addMes("*********syncBranches");
        try {
            //*********** Branches
            con.execute(" delete from Branches");
            // Branches are filtered by IsActive rather than IsView. Column values are read
            // straight into the binds, so the column list and bind indexes 1 to 14 must stay
            // aligned.
            String sql = " select * from branches " +
                    " where (IsActive = 1) " +
                    " order by Number ";

            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                boolean isImage = items.getBool("IsImage");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Branches " +
                                " (GUID, Number, Name, LatinName, Address, Email, Phone, Mobile, Notes, Latitude, Longitude, Ord, IsActive, IsImage) " +
                                " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindInt(2, items.getInt("Number"));
                insertStmt.bindStr(3, items.getStr("Name"));
                insertStmt.bindStr(4, items.getStr("LatinName"));
                insertStmt.bindStr(5, items.getStr("Address"));
                insertStmt.bindStr(6, items.getStr("Email"));
                insertStmt.bindStr(7, items.getStr("Phone"));
                insertStmt.bindStr(8, items.getStr("Mobile"));
                insertStmt.bindStr(9, items.getStr("Notes"));
                // Latitude and longitude travel as doubles.
                insertStmt.bindDouble(10, items.getDouble("Latitude"));
                insertStmt.bindDouble(11, items.getDouble("Longitude"));
                insertStmt.bindInt(12, items.getInt("Ord"));
                insertStmt.bindBool(13, items.getBool("IsActive"));
                insertStmt.bindBool(14, isImage);
                insertStmt.executeInsert();

                // Images are requested only for branches flagged IsImage.
                if (isImage)
                    Global.downloadImage(guid, false);
                items.moveToNext();
            }
            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncProperty() {
        Global.addMes("*********syncProperty");
        try {
            //*********** Property
            con.execute(" delete from Property");
            String sql = " select * from property " +
                    " where (IsView = 1) " +
                    " order by Number ";

            // Stays true only when the cursor yields no rows; property items are fetched only when
            // at least one property was copied.
            boolean isNotProperty = true;

            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                int number = items.getInt("Number");
                String name = items.getStr("Name");
                String latinName = items.getStr("LatinName");
                boolean isImage = items.getBool("IsImage");
                boolean isView = items.getBool("IsView");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Property " +
                                " (GUID, Number, Name, LatinName, IsView, IsImage) " +
                                " values (?, ?, ?, ?, ?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.bindStr(3, name);
                insertStmt.bindStr(4, latinName);
                insertStmt.bindBool(5, isView);
                insertStmt.bindBool(6, isImage);
                insertStmt.executeInsert();

                // The cursor moves before the image request, but guid and isImage were already
                // read, so the download uses this row's values.
                items.moveToNext();
                if (isImage)
                    Global.downloadImage(guid, false);

                isNotProperty = false;
            }
            items.close();

            // With no visible properties, PropertyItems is neither cleared nor refilled and keeps
            // its old rows.
            if (!isNotProperty)
                syncPropertyItems();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncPropertyItems() {
        Global.addMes("*********syncPropertyItems");
        try {
            //*********** PropertyItems
            con.execute(" delete from PropertyItems");
            // Every remote property item is copied, with no visibility filter, including items
            // whose parent property was hidden.
            String sql = " select * from propertyitems " +
                    " order by Number ";

            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                int number = items.getInt("Number");
                // Color is read with getColor and written with bindColor rather than as a plain
                // integer.
                int color = items.getColor("Color");
                String name = items.getStr("Name");
                String latinName = items.getStr("LatinName");
                String notes = items.getStr("Notes");
                String parentGUID = items.getGuid("ParentGUID");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into PropertyItems " +
                                " (GUID, Number, Name, LatinName, Color, Notes, ParentGUID) " +
                                " values " +
                                " (?, ?, ?, ?, ?, ?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.bindStr(3, name);
                insertStmt.bindStr(4, latinName);
                insertStmt.bindColor(5, color);
                insertStmt.bindStr(6, notes);
                insertStmt.bindGuid(7, parentGUID);
                insertStmt.executeInsert();

                items.moveToNext();
            }
            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncTables() {
        Global.addMes("*********syncTables");
        try {
            //*********** Tables
            con.execute(" delete from Tables");
            // Only visible tables are copied, in Number order. The GUID and ShowroomGUID values
            // are bound with bindStr here, where the other sync loops use bindGuid.
            String sql = " select * from tables " +
                    " where (IsView = 1) " +
                    " order by Number ";

            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                int number = items.getInt("Number");
                String name = items.getStr("Name");
                String latinName = items.getStr("LatinName");
                String showroomGUID = items.getGuid("ShowroomGUID");
                int ord = items.getInt("Ord");
                // Persons is copied as an integer into column 5.
                int persons = items.getInt("Persons");
                boolean isView = items.getBool("IsView");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Tables " +
                                " (GUID, Number, Name, LatinName, Persons, ShowroomGUID, Ord, IsView) " +
                                " values (?, ?, ?, ?, ?, ?, ?, ?) ");
                insertStmt.bindStr(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.bindStr(3, name);
                insertStmt.bindStr(4, latinName);
                insertStmt.bindInt(5, persons);
                insertStmt.bindStr(6, showroomGUID);
                insertStmt.bindInt(7, ord);
                insertStmt.bindBool(8, isView);
                insertStmt.executeInsert();

                items.moveToNext();
            }
            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    public void syncMaterials(String groupGUID) {
        // Group-only overload: search text, barcode and GUID list are empty, so only the group
        // filter and the stock setting apply.
        syncMaterials(groupGUID, "", "", "");
    }

    //**********************************************************************************************
    public String funGetBarcodeMat(String barcode) {
        // Finds the barcodemat row for this barcode, joins its material, and returns that
        // material's barcode for the unit in DefUnit. 0 gives Barcode, 1 gives Barcode2, and so on
        // up to 4 for Barcode5. A null DefUnit is coalesced to -1 and, like any other value, gives
        // an empty string.
        String sql = "select  " +
                " case Coalesce(barcodemat.DefUnit, -1) " +
                "   when 0 then mats.Barcode " +
                "   when 1 then mats.Barcode2 " +
                "   when 2 then mats.Barcode3 " +
                "   when 3 then mats.Barcode4 " +
                "   when 4 then mats.Barcode5 " +
                "   else '' " +
                "  end as Barcode " +
                " from barcodemat  " +
                " inner join mats on mats.GUID = barcodemat.MaterialGUID " +
                " where barcodemat.Barcode = '" + sqlStr(barcode) + "'";

        return conExport.getValueSQL(sql, "Barcode", barcode);
    }

    //**********************************************************************************************
    public void syncMaterials(String groupGUID, String searchText, String barcode, String materialsGUID) {
        try {

            // The base query left-joins description so each material carries descriptionID, which
            // is 0 when no description row exists. That value becomes the local IsDesc flag.
            String sql = " select mats.*, Coalesce(description.ID, 0) as descriptionID from mats " +

                    " left join description on description.MatGUID = mats.GUID " +

                    " where (IsView = 1) ";

            // An empty group or nullGUID means no group filter; otherwise the base query is
            // rebuilt with the group clause. The filters below are appended to whichever base was
            // chosen, all joined with and.
            if (!groupGUID.equals("") && !groupGUID.equals(Global.nullGUID))
                sql = " select mats.*, Coalesce(description.ID, 0) as descriptionID from mats " +

                        " left join description on description.MatGUID = mats.GUID " +

                        " where (IsView = 1) " +
                        " and (GroupGUID = '" + groupGUID + "') ";

            // A barcode matches any of the five barcode columns, with the escaped value repeated
            // in each comparison.
            if (!barcode.equals(""))
                sql += " and (Barcode = '" + sqlStr(barcode) + "'" +
                        " or Barcode2 = '" + sqlStr(barcode) + "'" +
                        " or Barcode3 = '" + sqlStr(barcode) + "'" +
                        " or Barcode4 = '" + sqlStr(barcode) + "'" +
                        " or Barcode5 = '" + sqlStr(barcode) + "') ";

            // materialsGUID is inserted as given, so it must be an SQL list such as 'g1','g2'.
            if (!materialsGUID.equals(""))
                sql += " and (GUID in (" + materialsGUID + "))";

            // The search text matches anywhere in Name or LatinName, through LIKE with % on both
            // sides.
            if (!searchText.equals(""))
                sql += " and ((Name like '%" + sqlStr(searchText) + "%') or (LatinName like '%" + sqlStr(searchText) + "%')) ";

            if (Setting.isMatStoreHide) {
                sql += " and Qty > 0 ";
            }

            // Sorted by ord, then Number descending. The 50-row cap applies only to search or
            // barcode lookups, so a group or GUID-list sync returns every match.
            sql += " order by ord, Number DESC";

            if (!searchText.equals("") || !barcode.equals(""))
                sql += " LIMIT 50 ";

            // Collects the synced GUIDs for the inventory step after the loop.
            String listGUID = "";
            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                int number = items.getInt("Number");
                String name = items.getStr("Name");
                String latinName = items.getStr("LatinName");
                int defUnity = items.getInt("DefUnit");
                // The server's Price to Price5 columns are stored locally as Consumer to
                // Consumer5; the other price families keep their names.
                double consumer = items.getDouble("Price");
                double consumer2 = items.getDouble("Price2");
                double consumer3 = items.getDouble("Price3");
                double consumer4 = items.getDouble("Price4");
                double consumer5 = items.getDouble("Price5");
                double incQty = items.getDouble("IncQty");
                double offer = items.getDouble("Offer");
                double offer2 = items.getDouble("Offer2");
                double offer3 = items.getDouble("Offer3");
                double offer4 = items.getDouble("Offer4");
                double offer5 = items.getDouble("Offer5");
                double wholesale = items.getDouble("Wholesale");
                double wholesale2 = items.getDouble("Wholesale2");
                double wholesale3 = items.getDouble("Wholesale3");
                double wholesale4 = items.getDouble("Wholesale4");
                double wholesale5 = items.getDouble("Wholesale5");
                double wholesaleHalf = items.getDouble("WholesaleHalf");
                double wholesaleHalf2 = items.getDouble("WholesaleHalf2");
                double wholesaleHalf3 = items.getDouble("WholesaleHalf3");
                double wholesaleHalf4 = items.getDouble("WholesaleHalf4");
                double wholesaleHalf5 = items.getDouble("WholesaleHalf5");
                double distributor = items.getDouble("Distributor");
                double distributor2 = items.getDouble("Distributor2");
                double distributor3 = items.getDouble("Distributor3");
                double distributor4 = items.getDouble("Distributor4");
                double distributor5 = items.getDouble("Distributor5");
                double export = items.getDouble("Export");
                double export2 = items.getDouble("Export2");
                double export3 = items.getDouble("Export3");
                double export4 = items.getDouble("Export4");
                double export5 = items.getDouble("Export5");
                double mafraq = items.getDouble("Mafraq");
                double mafraq2 = items.getDouble("Mafraq2");
                double mafraq3 = items.getDouble("Mafraq3");
                double mafraq4 = items.getDouble("Mafraq4");
                double mafraq5 = items.getDouble("Mafraq5");
                String barcodeMat = items.getStr("Barcode");
                String barcodeMat2 = items.getStr("Barcode2");
                String barcodeMat3 = items.getStr("Barcode3");
                String barcodeMat4 = items.getStr("Barcode4");
                String barcodeMat5 = items.getStr("Barcode5");
                // The first unit name is read from Unity and the others from Unit2 to Unit5,
                // matching the local column names.
                String unity = items.getStr("Unity");
                String unity2 = items.getStr("Unit2");
                String unity3 = items.getStr("Unit3");
                String unity4 = items.getStr("Unit4");
                String unity5 = items.getStr("Unit5");
                double unity2Fact = items.getDouble("Unit2Fact");
                double unity3Fact = items.getDouble("Unit3Fact");
                double unity4Fact = items.getDouble("Unit4Fact");
                double unity5Fact = items.getDouble("Unit5Fact");
                double qty = items.getDouble("Qty");
                String size = items.getStr("Size");
                String groupMatGUID = items.getGuid("GroupGUID");
                String strSizeGUID = items.getGuid("SizeGUID");
                String strColorGUID = items.getGuid("ColorGUID");
                boolean isSizeProperties = items.getBool("IsSizeProperties");
                boolean isColorProperties = items.getBool("IsColorProperties");

                Global.addMes("isSizeProperties:" + name + "_" + isSizeProperties);

                String notes = items.getStr("Notes");
                // A positive descriptionID means a description row joined; 0 from Coalesce means
                // none.
                boolean isDesc = items.getInt("DescriptionID") > 0;
                int ord = items.getInt("Ord");
                boolean isView = items.getBool("IsView");
                boolean isImage = items.getBool("IsImage");

                // 67 columns and 67 placeholders, bound by position below. A new column needs a
                // placeholder and a bind at the same index.
                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into Materials " +
                                " (GUID, Number, Name, LatinName, DefUnit, IncQty, Consumer, Consumer2, Consumer3, Consumer4, Consumer5, Offer, Offer2, Offer3, Offer4, Offer5, Wholesale, Wholesale2, Wholesale3, Wholesale4, Wholesale5," +
                                " Barcode, Barcode2, Barcode3, Barcode4, Barcode5, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Size, GroupGUID, Qty, WholesaleHalf, WholesaleHalf2, WholesaleHalf3, WholesaleHalf4, WholesaleHalf5," +
                                " Distributor, Distributor2, Distributor3, Distributor4, Distributor5, Export, Export2, Export3, Export4, Export5, Mafraq, Mafraq2, Mafraq3, Mafraq4, Mafraq5, SizeGUID, ColorGUID, IsSizeProperties, IsColorProperties, Notes, "
                                + " Ord, IsView, IsDesc, IsImage)"

                                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                                + " ?, ?, ?, ?) ");
                // Any local row with the same GUID is deleted before the insert. A material
                // fetched twice, for example by group and later by search, ends as one updated
                // row, and materials outside this result are left as they were.
                con.execSQL(" delete from Materials Where GUID = '" + guid + "'");
                insertStmt.bindStr(1, guid);
                insertStmt.bindInt(2, number);
                insertStmt.bindStr(3, name);
                insertStmt.bindStr(4, latinName);
                insertStmt.bindInt(5, defUnity);
                insertStmt.bindDouble(6, incQty);
                insertStmt.bindDouble(7, consumer);
                insertStmt.bindDouble(8, consumer2);
                insertStmt.bindDouble(9, consumer3);
                insertStmt.bindDouble(10, consumer4);
                insertStmt.bindDouble(11, consumer5);
                insertStmt.bindDouble(12, offer);
                insertStmt.bindDouble(13, offer2);
                insertStmt.bindDouble(14, offer3);
                insertStmt.bindDouble(15, offer4);
                insertStmt.bindDouble(16, offer5);
                insertStmt.bindDouble(17, wholesale);
                insertStmt.bindDouble(18, wholesale2);
                insertStmt.bindDouble(19, wholesale3);
                insertStmt.bindDouble(20, wholesale4);
                insertStmt.bindDouble(21, wholesale5);
                insertStmt.bindStr(22, barcodeMat);
                insertStmt.bindStr(23, barcodeMat2);
                insertStmt.bindStr(24, barcodeMat3);
                insertStmt.bindStr(25, barcodeMat4);
                insertStmt.bindStr(26, barcodeMat5);
                insertStmt.bindStr(27, unity);
                insertStmt.bindStr(28, unity2);
                insertStmt.bindStr(29, unity3);
                insertStmt.bindStr(30, unity4);
                insertStmt.bindStr(31, unity5);
                insertStmt.bindDouble(32, unity2Fact);
                insertStmt.bindDouble(33, unity3Fact);
                insertStmt.bindDouble(34, unity4Fact);
                insertStmt.bindDouble(35, unity5Fact);
                insertStmt.bindStr(36, size);
                insertStmt.bindStr(37, groupMatGUID);
                insertStmt.bindDouble(38, qty);

                insertStmt.bindDouble(39, wholesaleHalf);
                insertStmt.bindDouble(40, wholesaleHalf2);
                insertStmt.bindDouble(41, wholesaleHalf3);
                insertStmt.bindDouble(42, wholesaleHalf4);
                insertStmt.bindDouble(43, wholesaleHalf5);
                insertStmt.bindDouble(44, distributor);
                insertStmt.bindDouble(45, distributor2);
                insertStmt.bindDouble(46, distributor3);
                insertStmt.bindDouble(47, distributor4);
                insertStmt.bindDouble(48, distributor5);
                insertStmt.bindDouble(49, export);
                insertStmt.bindDouble(50, export2);
                insertStmt.bindDouble(51, export3);
                insertStmt.bindDouble(52, export4);
                insertStmt.bindDouble(53, export5);
                insertStmt.bindDouble(54, mafraq);
                insertStmt.bindDouble(55, mafraq2);
                insertStmt.bindDouble(56, mafraq3);
                insertStmt.bindDouble(57, mafraq4);
                insertStmt.bindDouble(58, mafraq5);

                insertStmt.bindGuid(59, strSizeGUID);
                insertStmt.bindGuid(60, strColorGUID);
                insertStmt.bindBool(61, isSizeProperties);
                insertStmt.bindBool(62, isColorProperties);

                insertStmt.bindStr(63, notes);

                insertStmt.bindInt(64, ord);
                insertStmt.bindBool(65, isView);
                insertStmt.bindBool(66, isDesc);
                insertStmt.bindBool(67, isImage);
                insertStmt.executeInsert();

                // Images are requested only in barcode lookups; group, search and GUID-list syncs
                // download none here.
                if (!barcode.equals(""))
                    Global.downloadImage(guid, false);

                // Builds a quoted list of the synced GUIDs, e.g. 'g1', 'g2', ready for an in (...)
                // clause.
                if (!listGUID.equals("")) listGUID += ", ";
                listGUID += "'" + guid + "'";
                items.moveToNext();
            }
            items.close();

            //*********** PropertiesInventory
            if (!listGUID.equals("")) {
                if (Setting.isUseMaterialProperties && Setting.isSizeStoreHide)
                    syncPropertiesInventory(listGUID);
            }

        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    private void syncPropertiesInventory(String listGUID) {
        Global.addMes("*********PropertiesInventory");
        try {
            // Local inventory rows for just these materials are deleted, then replaced with the
            // remote rows for the same list; other materials' rows are kept.
            String sql = " delete from PropertiesInventory where MaterialGUID in (" + listGUID + ")";
            con.execute(sql);

            sql = " select * from propertiesinventory where MaterialGUID in (" + listGUID + ")";
            ArbDbCursor items = conExport.rawQuery(sql);
            while (!items.isAfterLast()) {
                String guid = items.getGuid("GUID");
                String materialGUID = items.getGuid("MaterialGUID");
                String size = items.getStr("Size");
                String color = items.getStr("Color");
                // Qty here is the stock for one size and colour combination of a material.
                double qty = items.getDouble("Qty");

                ArbDbStatement insertStmt =
                        con.compileStatement(" insert into PropertiesInventory " +
                                " (GUID, MaterialGUID, Size, Color, Qty) " +
                                " values (?, ?, ?, ?, ?) ");
                insertStmt.bindGuid(1, guid);
                insertStmt.bindGuid(2, materialGUID);
                insertStmt.bindStr(3, size);
                insertStmt.bindStr(4, color);
                insertStmt.bindDouble(5, qty);
                insertStmt.executeInsert();

                items.moveToNext();
            }
            items.close();
        } catch (Exception e) {
            Global.addError("Error019", e);
        }
    }

    //**********************************************************************************************
    public void checkLogin(final MainApp act, final boolean isStart) {
        // Runs on its own thread, and clickLogout and setLogin are called from that thread rather
        // than posted to the UI thread.
        Thread thread = new Thread() {
            public void run() {
                try {
                    // No stored customer (nullGUID or empty) logs out without querying the server.
                    if (Setting.customerGUID.equals(Global.nullGUID) || Setting.customerGUID.equals(""))
                        act.clickLogout(isStart);
                    else {
                        String sql = " select * from customers " +
                                " where (GUID = '" + Setting.customerGUID + "') " +
                                " and (IsActive = 1) ";
                        ArbDbCursor items = conExport.rawQuery(sql);
                        // Only an active customer with the stored GUID logs in; a missing or
                        // inactive one logs out. Only the first matching row is read.
                        if (!items.isAfterLast()) {
                            AppClass.TUserInfo userInfo = new AppClass.TUserInfo();
                            userInfo.name = items.getStr("Name");
                            userInfo.latinName = items.getStr("LatinName");
                            userInfo.address1 = items.getStr("Address");
                            userInfo.address2 = items.getStr("Address2");
                            userInfo.phone = items.getStr("Mobile");
                            // Mobile is preferred, and Phone is used only when Mobile is empty.
                            if (userInfo.phone.equals("")) userInfo.phone = items.getStr("Phone");
                            userInfo.email = items.getStr("Email");
                            userInfo.defExtra = items.getDouble("DefExtra");
                            // DefPrice is kept as an integer and DefExtra as a double on the user
                            // info.
                            userInfo.defPrice = items.getInt("DefPrice");
                            userInfo.addy1GUID = items.getGuid("AddyGUID");
                            userInfo.addy2GUID = items.getGuid("Addy2GUID");

                            act.setLogin(userInfo);
                        } else
                            act.clickLogout(isStart);
                        items.close();
                    }
                } catch (Exception e) {
                    // Any failure, including an unreachable server, is only logged; neither
                    // setLogin nor clickLogout is called then.
                    Global.addError("Error028", e);
                }
            }
        };
        thread.start();
    }

    //*********************************************************************************************
    public void sendOrder(final BaseActivity act, final String custGUID, final String billGUID, final String notes, final int addressID, final int payType, final int typeBill, final String tableGUID) {
        // Shows progress, sends the order on a worker thread and, on success, shows a message and
        // closes the activity on the UI thread. A failed send only logs and leaves the activity
        // open.
        act.showProgress(R.string.send_wait);
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Returns false rather than throwing for remote or local failures, so this
                    // path rarely reaches the catch below.
                    boolean isSuccessful = sendOrderLive(custGUID, billGUID, notes, addressID, payType, typeBill, tableGUID);

                    if (isSuccessful) {
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Global.showMes(R.string.send_successfully);
                                    act.finish();
                                } catch (Exception e) {
                                    Global.addError("Error021", e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Global.addError("Error021", e);
                } finally {
                    // Progress is hidden whether the send worked, failed or threw, possibly before
                    // the posted success runnable runs.
                    act.hideProgress();
                }
            }
        };
        thread.start();
    }

    //*********************************************************************************************
    public void sendPayment(final BaseActivity act, final String custGUID, final String billGUID, final String reference, final double money, final String notes, final int addressID, final int payType, final int typeBill, final String tableGUID) {
        // Uses the login wait message, where sendOrder uses the send wait one.
        act.showProgress(R.string.login_wait);
        Thread thread = new Thread() {
            public void run() {
                try {
                    // The order is sent only after the payment row was inserted. A failed payment
                    // skips the order and leaves the activity open.
                    boolean isSuccessful = sendPaymentLive(custGUID, billGUID, reference, money);
                    // Because the payment row is written first, sendOrderLive finds its reference
                    // and sets payType to 2.
                    if (isSuccessful) isSuccessful = sendOrderLive(custGUID, billGUID, notes, addressID, payType, typeBill, tableGUID);

                    if (isSuccessful) {
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Global.showMes(R.string.send_successfully);
                                    act.finish();
                                } catch (Exception e) {
                                    Global.addError("Error021", e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Global.addError("Error021", e);
                } finally {
                    act.hideProgress();
                }
            }
        };
        thread.start();
    }
    //*********************************************************************************************

    private boolean sendOrderLive(String custGUID, String billGUID, String notes, int addressID, int payType, int typeBill, String tableGUID) {
        try {
            // The same CustGUID/BillGUID filter is applied to payments here and to orders further
            // down.
            String where = " CustGUID = '" + custGUID + "' and BillGUID = '" + billGUID + "' ";
            String reference = conExport.getValueStr("payments", "Reference", where, "");
            // A payment reference for this bill forces payType 2 and is appended to the notes.
            // Notes ring twice with reference R7 become ring twice / R7, and empty notes become
            // just R7.
            if (!reference.equals("")) {
                payType = 2;
                if (notes.equals("")) {
                    notes = reference;
                } else
                    notes += " / " + reference;
            }

            // The order is inserted with IsEnable 0 and switched to 1 only after every item has
            // been written and the local cart moved.
            String sql = " insert into orders " +

                    " (CustGUID, Date, Notes, BillGUID, TableGUID, PayType, TypeBill, AddressID, IsEnable) " +

                    " values " +

                    " ('" + custGUID + "', '" + ArbSQLGlobal.getDateTimeNow() + "', '" + sqlStr(notes) + "', '" + billGUID + "', '" + tableGUID + "', " +
                    Integer.toString(payType) + ", " + Integer.toString(typeBill) + ", " + Integer.toString(addressID) + ", 0) ";
            conExport.execSQL(sql);

            // The order ID is the highest ID among orders for this customer and bill, which is the
            // row just inserted when it is the latest. 0 means none was found, and the method
            // returns false without touching the cart.
            int orderID = conExport.getValueMax("orders", "ID", where);
            if (orderID != 0) {
                //******************SQL
                sql = " select ShopItems.Number, ShopItems.GUID, ShopItems.Size, ShopItems.Color, MaterialGUID, Materials." + Global.getFieldName1() + " as Name, ShopItems.Qty, ShopItems.Notes " +
                        " , ShopItems.Unity as UnityID " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.Consumer2 " +
                        "   When 2 then Materials.Consumer3 " +
                        "   When 3 then Materials.Consumer4 " +
                        "   When 4 then Materials.Consumer5 " +
                        "   else Materials.Consumer " +
                        "  end as Consumer " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.Wholesale2 " +
                        "   When 2 then Materials.Wholesale3 " +
                        "   When 3 then Materials.Wholesale4 " +
                        "   When 4 then Materials.Wholesale5 " +
                        "   else Materials.Wholesale " +
                        "  end as Wholesale " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.WholesaleHalf2 " +
                        "   When 2 then Materials.WholesaleHalf3 " +
                        "   When 3 then Materials.WholesaleHalf4 " +
                        "   When 4 then Materials.WholesaleHalf5 " +
                        "   else Materials.WholesaleHalf " +
                        "  end as WholesaleHalf " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.Distributor2 " +
                        "   When 2 then Materials.Distributor3 " +
                        "   When 3 then Materials.Distributor4 " +
                        "   When 4 then Materials.Distributor5 " +
                        "   else Materials.Distributor " +
                        "  end as Distributor " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.Export2 " +
                        "   When 2 then Materials.Export3 " +
                        "   When 3 then Materials.Export4 " +
                        "   When 4 then Materials.Export5 " +
                        "   else Materials.Export " +
                        "  end as Export " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.Mafraq2 " +
                        "   When 2 then Materials.Mafraq3 " +
                        "   When 3 then Materials.Mafraq4 " +
                        "   When 4 then Materials.Mafraq5 " +
                        "   else Materials.Mafraq " +
                        "  end as Mafraq " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.Offer2 " +
                        "   When 2 then Materials.Offer3 " +
                        "   When 3 then Materials.Offer4 " +
                        "   When 4 then Materials.Offer5 " +
                        "   else Materials.Offer " +
                        "  end as Offer " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.Unit2 " +
                        "   When 2 then Materials.Unit3 " +
                        "   When 3 then Materials.Unit4 " +
                        "   When 4 then Materials.Unit5 " +
                        "   else Materials.Unity " +
                        "  end as UnityName " +
                        " ,case ShopItems.Unity " +
                        "   When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1 " +
                        "  end as Fact " +
                        " from ShopItems " +
                        " inner join Materials on Materials.GUID = MaterialGUID " +
                        " order by ShopItems.Number";

                // Reads the local cart through Global.con joined to local Materials. Each CASE
                // picks the column for the item's Unity: 1 to 4 pick the second to fifth variant,
                // and anything else picks the base column. Fact is that unit's factor, 1 for the
                // base unit.
                ArbDbCursor items = Global.con.rawQuery(sql);
                try {
                    // Unlike the sync loops, this cursor is moved to its first row explicitly.
                    items.moveToFirst();
                    while (!items.isAfterLast()) {
                        String matGUID = items.getGuid("MaterialGUID");
                        // Quantity is sent in base units: Qty 3 with Unity 1 and Unit2Fact 12
                        // gives 36.
                        double qty = items.getDouble("Qty") * items.getDouble("Fact");
                        // The price comes from the alias named by the user's price field, such as
                        // Consumer or Wholesale, so that name must match one of the aliases above.
                        // It is the price for the chosen unit and is not scaled by Fact.
                        double price = items.getDouble(Global.userInfo.getFieldPrice());
                        int unityID = items.getInt("UnityID");
                        String itemNotes = items.getStr("Notes");
                        String itemSize = items.getStr("Size");
                        String itemColor = items.getStr("Color");

                        sql = " insert into orderitems " +

                                " (OrderID, MatGUID, Qty, Price, Unity, Size, Color, Notes) " +

                                " values " +

                                " (" + Integer.toString(orderID) + ", '" + matGUID + "', " + Double.toString(qty) + ", " + Double.toString(price) + ", " + Integer.toString(unityID) + ", '" + sqlStr(itemSize) + "',  '" + sqlStr(itemColor) + "', '" + sqlStr(itemNotes) + "')";
                        // Each item is inserted as its own remote statement under the order ID
                        // found above.
                        conExport.execSQL(sql);

                        // Each sent material is passed to Global.SetBuy as it goes.
                        Global.SetBuy(matGUID);
                        items.moveToNext();
                    }
                } finally {
                    // The cursor is closed even when an item insert throws. The outer catch then
                    // returns false, leaving the order at IsEnable 0 and the cart unchanged.
                    if (items != null) items.close();
                }

                // Every cart row is stamped with the bill, HistoryItems is replaced with a copy of
                // the cart, and then the cart is emptied. The copy must run before the delete, or
                // the history would be empty.
                sql = " update ShopItems set BillGUID = '" + billGUID + "' ";
                Global.con.execSQL(sql);
                Global.con.execSQL(" delete from HistoryItems ");
                Global.con.execSQL(" insert into HistoryItems " +
                        " (Number, MaterialGUID, Qty, Unity, Size, Color, Notes, BillGUID, GUID) " +
                        " select Number, MaterialGUID, Qty, Unity, Size, Color, Notes, BillGUID, GUID from ShopItems ");
                Global.con.execSQL(" delete from ShopItems ");

                // Enabling the order is the last remote step, after all its items exist.
                sql = " update orders set IsEnable = 1 where ID = " + Integer.toString(orderID);
                conExport.execSQL(sql);

                // Stores the bill type once the order has been fully sent.
                Setting.setTypeBillHistory(typeBill);

                return true;
            } else
                return false;
        } catch (Exception e) {
            // Any failure, remote or local, is logged and reported as false; nothing here undoes
            // steps already done.
            Global.addError("Error013", e);
            return false;
        }
    }

    //*********************************************************************************************
    public AppClass.TStateWeb checkStateBill(String billGUID) {
        // Returned unchanged when no statebill row matches or the query fails, so callers then get
        // the object's default fields.
        AppClass.TStateWeb stateWeb = new AppClass.TStateWeb();
        try {
            String sql = " select State, Notes, NumberDay, IsAttachBill from statebill " +
                    " where BillGUID = '" + billGUID + "' ";

            ArbDbCursor items = conExport.rawQuery(sql);
            if (!items.isAfterLast()) {
                stateWeb.state = items.getInt("State");
                // NumberDay is read as a string even though the other state value is an int.
                stateWeb.numberDay = items.getStr("NumberDay");
                stateWeb.notes = items.getStr("Notes");
                stateWeb.isAttachBill = items.getBool("IsAttachBill");
            }
            items.close();
        } catch (Exception e) {
            Global.addError("Error028", e);
        }

        return stateWeb;
    }

    //*********************************************************************************************
    public String loginLive(String userName, String password) {
        try {
            String customerGUID = "";
            String user = sqlStr(userName);
            // The user text is escaped once and compared with email, name, Latin name, phone and
            // mobile; only an active customer with the same password matches.
            String where = "(Email = '" + user + "' or Name = '" + user + "' or LatinName  = '" + user + "' or Phone = '" + user + "' or Mobile = '" + user + "') and (Password = '" + sqlStr(password) + "') and (IsActive = 1) ";
            customerGUID = conExport.getValueGuid("customers", "GUID", where);
            // A GUID other than nullGUID is returned as the login.
            if (!customerGUID.equals(Global.nullGUID))
                return customerGUID;
            else {
                where = "(Email = '" + user + "' or FirstName = '" + user + "' or LastName = '" + user + "' or Phone = '" + user + "' or Mobile = '" + user + "')";
                int isRegister = conExport.getCount("register", where);
                if (isRegister > 0)
                    return "1";
                else
                    return "2";
            }
        } catch (Exception e) {
            Global.addError("Error028", e);
            return "2";
        }
    }

    //*********************************************************************************************
    public String loginFingerprint(String fingerprint) {
        try {
            String customerGUID = "";
            // Same flow as loginLive but keyed only on the fingerprint. An active customer's GUID,
            // 1 for a register match, and otherwise 3, which is also returned on error.
            String where = "(Fingerprint = '" + sqlStr(fingerprint) + "') and (IsActive = 1) ";
            customerGUID = conExport.getValueGuid("customers", "GUID", where);
            if (!customerGUID.equals(Global.nullGUID))
                return customerGUID;
            else {
                where = "(Fingerprint = '" + sqlStr(fingerprint) + "')";
                int isRegister = conExport.getCount("register", where);
                if (isRegister > 0)
                    return "1";
                else
                    return "3";
            }
        } catch (Exception e) {
            Global.addError("Error028", e);
            return "3";
        }
    }

    //*********************************************************************************************
    private boolean sendPaymentLive(String custGUID, String billGUID, String reference, double money) {
        try {
            // Date comes from the current time. Money is written as a quoted Double.toString
            // value, e.g. 12.5 becomes '12.5'. Any exception is logged and returns false.
            String sql = "insert into payments " +

                    " (CustGUID, BillGUID, Reference, Date, Money) " +

                    " values " +

                    " ('" + custGUID + "', '" + billGUID + "', '" + sqlStr(reference) + "', '" + ArbSQLGlobal.getDateTimeNow() + "', '" + Double.toString(money) + "')";
            conExport.execSQL(sql);
            return true;
        } catch (Exception e) {
            Global.addError("Error028", e);
            return false;
        }
    }

    //*********************************************************************************************
    public int sendRegisterLive(String firstName, String lastName, String password, String email, String phone, String mobile, String address, String address2, String addyGUID, String addy2GUID, String latitude, String longitude, String fingerprint, int indexUpdate) {
        try {
            // Every input is escaped first, so the checks and the insert all use escaped text, and
            // a null input becomes empty and fails the required-field checks.
            firstName = sqlStr(firstName);
            lastName = sqlStr(lastName);
            password = sqlStr(password);
            email = sqlStr(email);
            phone = sqlStr(phone);
            mobile = sqlStr(mobile);
            address = sqlStr(address);
            address2 = sqlStr(address2);
            addyGUID = sqlStr(addyGUID);
            addy2GUID = sqlStr(addy2GUID);
            latitude = sqlStr(latitude);
            longitude = sqlStr(longitude);
            fingerprint = sqlStr(fingerprint);
            // The first matching check decides the code. 0: required fields empty, meaning all
            // seven for indexUpdate 0 or 1, or phone and mobile for 2. Register matches give 1
            // (email), 3 (first plus last name), 5 (phone or mobile) and 7 (fingerprint); customer
            // matches give 2, 4, 6 and 8 likewise. Codes 1 and 3 apply to indexUpdate 0 and 1,
            // codes 2, 4, 6 and 8 to 0 only, and 5 and 7 to all. 9: indexUpdate 1 or 2 with no
            // customer holding that phone or mobile.
            if ((indexUpdate == 0 || indexUpdate == 1) && (firstName.equals("") || lastName.equals("") || password.equals("") || email.equals("") || phone.equals("") || mobile.equals("") || address.equals("")))
                return 0;
            else if (indexUpdate == 2 && (phone.equals("") || mobile.equals("")))
                return 0;
            else if ((indexUpdate == 0 || indexUpdate == 1) && conExport.getCount("register", "Email = '" + email + "'") > 0)
                return 1;
            else if (indexUpdate == 0 && conExport.getCount("customers", "Email = '" + email + "'") > 0)
                return 2;
            else if ((indexUpdate == 0 || indexUpdate == 1) && conExport.getCount("register", "FirstName = '" + firstName + "' and LastName = '" + lastName + "'") > 0)
                return 3;
            else if (indexUpdate == 0 && conExport.getCount("customers", "Name = '" + firstName + " " + lastName + "' or LatinName = '" + firstName + " " + lastName + "'") > 0)
                return 4;
            else if (conExport.getCount("register", "Mobile = '" + mobile + "' or Mobile = '" + phone + "' or Phone = '" + mobile + "' or Phone = '" + phone + "'") > 0)
                return 5;
            else if (indexUpdate == 0 && conExport.getCount("customers", "Mobile = '" + mobile + "' or Mobile = '" + phone + "' or Phone = '" + mobile + "' or Phone = '" + phone + "'") > 0)
                return 6;
            else if (!"".equals(fingerprint) && conExport.getCount("register", "Fingerprint = '" + fingerprint + "'") > 0)
                return 7;
            else if (indexUpdate == 0 && !"".equals(fingerprint) && conExport.getCount("customers", "Fingerprint = '" + fingerprint + "'") > 0)
                return 8;
            else if ((indexUpdate == 1 || indexUpdate == 2) && conExport.getCount("customers", "Mobile = '" + mobile + "' or Mobile = '" + phone + "' or Phone = '" + mobile + "' or Phone = '" + phone + "'") == 0)
                return 9;
            else {

                // Reached only when no check fired. It inserts a register row numbered one above
                // the current maximum, so 41 gives 42, with the escaped fields and indexUpdate,
                // then returns 10.
                String sql = " insert into register " +

                        " (Number, FirstName, LastName, Password, Address, Address2, AddyGUID, Addy2GUID, Latitude, Longitude, Fingerprint, Email, Phone, Mobile, IndexUpdate) " +

                        " values " +

                        " (" + Integer.toString(conExport.getValueMax("register", "Number", "") + 1) + ", '" + firstName + "', '" + lastName + "', '" + password + "', '" + address + "', '" + address2 + "', '" + addyGUID + "', '" + addy2GUID + "', '" + latitude + "', '" + longitude + "', '" + fingerprint + "', '" + email + "', '" + phone + "', '" + mobile + "', " + Integer.toString(indexUpdate) + ")";
                conExport.execSQL(sql);
                return 10;
            }
        } catch (Exception e) {
            Global.addError("Error028", e);
            // Any exception, including a failed count, returns 0, which sendRegister shows as the
            // contact message.
            return 0;
        }
    }

    //*********************************************************************************************
    public void sendRegister(final BaseActivity act, final String firstName, final String lastName, final String password, final String email, final String phone, final String mobile, final String address, final String address2, final String addyGUID, final String addy2GUID, final String latitude, final String longitude, final String fingerprint, final int indexUpdate) {
        // Runs sendRegisterLive on a worker thread and shows the message for its code on the UI
        // thread.
        act.showProgress(R.string.regiser_wait);
        Thread thread = new Thread() {
            public void run() {
                try {
                    // The code is final so the UI runnable below can read it.
                    final int code = sendRegisterLive(firstName, lastName, password, email, phone, mobile, address, address2, addyGUID, addy2GUID, latitude, longitude, fingerprint, indexUpdate);

                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Global.addMes("sendRegister: " + code);
                                // Codes 1 and 5, 3 and 4, and 7 and 8 share a message. Codes 0 and
                                // below show the contact message; sendRegisterLive returns nothing
                                // above 10.
                                if (code <= 0)
                                    Global.showMes(R.string.please_be_sure_to_contact);
                                else if (code == 1)
                                    Global.showMes(R.string.please_wait_for_management_approval);
                                else if (code == 2)
                                    Global.showMes(R.string.e_mail_is_already_registered);
                                else if (code == 3)
                                    Global.showMes(R.string.name_is_already_registered);
                                else if (code == 4)
                                    Global.showMes(R.string.name_is_already_registered);
                                else if (code == 5)
                                    Global.showMes(R.string.please_wait_for_management_approval);
                                else if (code == 6)
                                    Global.showMes(R.string.phone_is_already_registered);
                                else if (code == 7 || code == 8)
                                    Global.showMes(R.string.device_fingerprint_already_registered);
                                else if (code == 9)
                                    Global.showMes(R.string.phone_number_not_registered);
                                else if (code == 10) {
                                    // Only code 10 reaches here: indexUpdate 1 and 2 show the
                                    // approval message, and 0 shows success.
                                    if (indexUpdate == 2)
                                        Global.showMes(R.string.please_wait_for_management_approval);
                                    else if (indexUpdate == 1)
                                        Global.showMes(R.string.please_wait_for_management_approval);
                                    else
                                        Global.showMes(R.string.register_was_successful);

                                    // Only code 10 finishes the activity; every other code leaves
                                    // it open.
                                    act.finish();
                                }
                            } catch (Exception e) {
                                Global.addError("Error028", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Global.addError("Error028", e);
                } finally {
                    // Hidden in the worker's finally block, which may run before the posted
                    // message runnable has shown anything.
                    act.hideProgress();
                }
            }
        };
        thread.start();
    }

    //*********************************************************************************************
}
