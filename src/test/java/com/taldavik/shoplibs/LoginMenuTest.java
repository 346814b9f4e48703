/*
 * Drives the shop's login flows and menus through Robolectric. Each test seeds rows on the test
 * server, starts MainApp, then clicks the login area, dialogs and popup menus. It waits with
 * idleUntil for background work to change the greeting or the stored Setting values. The helpers
 * here build a customer, plant an old-style saved login in a local database, read popup menu
 * titles, and pick an item and return the activity it started. The last test calls UpdateNetwork's
 * two login methods directly and pins the answer codes they give back.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Login, fingerprint login, logout, the menus; the home circle pictures. */
public class LoginMenuTest extends ShopTest {

    /**
     * One GUID serves as the customers row key and as the value a successful login must return and
     * store in Setting.customerGUID.
     */
    static final String ANN = "33333333-0000-0000-0000-000000000001";

    /**
     * Inserts a customer named Ann with password pw and DefPrice 1. The active flag goes to
     * IsActive: 0 makes loginLive answer 2, as loginCodes shows. The fingerprint is stored as
     * given, and the tests pass an empty string when no device should match.
     */
    static void customer(String guid, String email, int active, String fingerprint) throws Exception {
        server("INSERT INTO customers (GUID, Name, LatinName, Email, Password, DefPrice, IsActive, Fingerprint) VALUES ('"
                + guid + "', 'Ann', 'Ann', '" + email + "', 'pw', 1, " + active + ", '" + fingerprint + "')");
    }

    /** A login saved by an older version of the app, which the start carries over. */
    static void savedLogin() {
        // Writes straight into the local Data_24 database before startApp runs, so the start finds
        // an e-mail, password and customer GUID to carry over. The connection is closed before the
        // app opens the same file.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Data_24", 0, null);
        db.execSQL("CREATE TABLE Options (KeyName TEXT, Name TEXT)");
        db.execSQL("INSERT INTO Options VALUES ('customer', 'ann@x.example'), ('password', 'pw'), ('customerGUID', '" + ANN + "')");
        db.close();
    }

    /**
     * The main screen's login label reads "Hello <name>" after a login and the login string
     * otherwise. Tests poll it to know when the asynchronous login or logout has finished.
     */
    static TextView login(MainApp act) {
        return act.findViewById(R.id.textLogin);
    }

    /**
     * Keeps menu order, so comparing against a List catches both a missing item and a reordered
     * one.
     */
    static List<String> titles(PopupMenu m) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < m.getMenu().size(); i++) list.add(m.getMenu().getItem(i).getTitle().toString());
        return list;
    }

    /**
     * Idles after the pick so the item's handler runs. It then returns the next started activity,
     * which Robolectric gives as null when the item opened none, as with Favourites or Log out.
     */
    static Intent pick(MainApp act, PopupMenu m, String title) {
        pick(m, title);
        idle();
        return shadowOf(act).getNextStartedActivity();
    }

    /** Login dialog from the main screen, demo prefill, saved login, greeting and price level. */
    @Test
    public void loginByEmailSavesAndGreets() throws Exception {
        // Active, and with no fingerprint, so only the e-mail and password path can find her.
        customer(ANN, "ann@x.example", 1, "");
        MainApp act = startApp();
        act.findViewById(R.id.linearLogin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText email = d.findViewById(R.id.editEmail), pass = d.findViewById(R.id.editPassword);
        // The dialog opens prefilled with the demo account, which the test then overwrites.
        assertEquals("demo", email.getText().toString());
        assertEquals("00000", pass.getText().toString());
        email.setText("ann@x.example");
        pass.setText("pw");
        ((CheckBox) d.findViewById(R.id.checkSave)).setChecked(true);
        d.findViewById(R.id.buttonLogin).performClick();
        // The login answer arrives off the main thread, so the test waits on the greeting rather
        // than idling a fixed number of times.
        idleUntil(() -> login(act).getText().toString().equals("Hello Ann"));
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, login(act).getVisibility());
        // DefPrice 1 from Ann's row becomes the logged-in user's price level.
        assertEquals(1, Global.userInfo.defPrice);
        assertEquals(ANN, Setting.getStr("customerGUID", ""));
        assertEquals("pw", Setting.getStr("password", ""));
    }

    /** A registered device fingerprint logs in; an unknown one is refused. */
    @Test
    public void fingerprintLoginKnownAndUnknown() throws Exception {
        // The option and the permission are in place before startApp. The hardware and enrolment
        // flags are set on the shadow manager before the click that builds the dialog.
        options("isUseFingerprintShop", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        MainApp act = startApp();
        ShadowFingerprintManager fp = Shadow.extract(act.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setHasEnrolledFingerprints(true);
        act.findViewById(R.id.linearLogin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutFingerprint).getVisibility());
        // At this point no customer holds this device's fingerprint, so the success only brings
        // the not-registered toast and customerGUID stays empty.
        fp.authenticationSucceeds();
        String refused = act.getString(R.string.fingerprint_not_registered);
        idleUntil(() -> ShadowToast.showedToast(refused));
        assertEquals("", Setting.customerGUID);
        // Registers the value Global.getIMEIFingerprint gives for this device. A second success on
        // the still-open dialog then logs Ann in and closes it.
        customer(ANN, "ann@x.example", 1, Global.getIMEIFingerprint(act));
        fp.authenticationSucceeds();
        idleUntil(() -> login(act).getText().toString().equals("Hello Ann"));
        assertFalse(d.isShowing());
        assertEquals(ANN, Setting.customerGUID);
        assertTrue(Setting.isLoginFingerprint);
    }

    /** The start-up check keeps a saved login the server accepts and logs out one it no longer does. */
    @Test
    public void startCheckLogsOutRejectedCustomer() throws Exception {
        // First start: the carried-over saved login is accepted and the greeting appears.
        customer(ANN, "ann@x.example", 1, "");
        savedLogin();
        MainApp act = startApp();
        idleUntil(() -> login(act).getText().toString().equals("Hello Ann"));
        // Deactivating Ann makes the next start's check refuse the saved login.
        server("UPDATE customers SET IsActive = 0");
        MainApp again = startApp();
        // Waits for the check to clear the GUID, then idles once more so the label update that
        // follows is in place before it is read.
        idleUntil(() -> Setting.customerGUID.equals(""));
        idle();
        assertEquals(act.getString(R.string.login), login(again).getText().toString());
        // The fallback "x" would come back if the key were absent, so an empty result means GUID
        // and password were stored as empty. The e-mail is kept.
        assertEquals("", Setting.getStr("customerGUID", "x"));
        assertEquals("", Setting.getStr("password", "x"));
        assertEquals("ann@x.example", Setting.getStr("customer", ""));
    }

    /** Each main menu item does what it names, logout included; branches only when the company has them. */
    @Test
    public void mainMenuItems() throws Exception {
        customer(ANN, "ann@x.example", 1, "");
        savedLogin();
        MainApp act = startApp();
        idleUntil(() -> login(act).getText().toString().equals("Hello Ann"));
        PopupMenu m = menu(act);
        // The logged-in menu: profile update and logout stand first, then the items shown in both
        // states.
        assertEquals(List.of("Update profile", "Log out", "Favourites", "Settings", "About"), titles(m));
        Intent i = pick(act, m, "Update profile");
        assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
        // indexUpdate is 1 when the register screen is opened to update a profile; Register after
        // logout sends 0.
        assertEquals(1, i.getIntExtra("indexUpdate", -1));
        assertEquals(Setting.class.getName(), pick(act, m, "Settings").getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), pick(act, m, "About").getComponent().getClassName());
        // Ann has no favourites, so this item only shows a toast.
        pick(act, m, "Favourites");
        assertTrue(ShadowToast.showedToast(act.getString(R.string.there_are_no_favorite)));
        pick(act, m, "Log out");
        assertEquals("Log in", login(act).getText().toString());
        assertEquals("", Setting.getStr("customerGUID", "x"));

        // The menu is built again after logout; the first two slots now read Log in and Register.
        m = menu(act);
        assertEquals(List.of("Log in", "Register", "Favourites", "Settings", "About"), titles(m));
        i = pick(act, m, "Register");
        assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("indexUpdate", -1));
        pick(act, m, "Log in");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Log in from the menu opens the same dialog as the main screen, with the demo prefill
        // again.
        assertEquals("demo", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editEmail)).getText().toString());

        // The company flag is flipped after start; the next menu built includes Branches.
        TypeApp.typeCompany.isBranches = true;
        m = menu(act);
        assertTrue(titles(m).contains("Branches"));
        assertEquals(Branches.class.getName(), pick(act, m, "Branches").getComponent().getClassName());
    }

    /** The multi-shop company list's menu holds About (opens it) and Exit. */
    @Test
    public void companyMenuAboutAndExit() throws Exception {
        // multiShopURL is static, so the old value is restored in finally and other tests see the
        // usual URL.
        String url = Const.multiShopURL;
        Const.multiShopURL = "http://shop-host.example/multi_shop/";
        try {
            // The multi-shop address is answered with a short stub body, and the company list is
            // then shown.
            webFile("shop-host.example/multi_shop/index.php", "v:1;".getBytes());
            TypeApp.isMultiShop = true;
            // Built directly rather than with startApp; the wait is on the company list instead of
            // the shop's greeting.
            MainApp act = Robolectric.buildActivity(main()).setup().get();
            idleUntil(() -> act.findViewById(R.id.include_company).getVisibility() == View.VISIBLE);
            act.findViewById(R.id.imageMenuCompany).performClick();
            PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
            assertEquals(List.of("About", "Exit"), titles(m));
            assertEquals(AboutActivity.class.getName(), pick(act, m, "About").getComponent().getClassName());
        } finally {
            Const.multiShopURL = url;
        }
    }

    /** The home group and sale slots show their 40x30 pictures cut to the circle's 30x30 square. */
    @Test
    public void homeSlotsGetCirclePictures() throws Exception {
        // A 40x30 red bitmap encoded as PNG is served as the image for every group and material.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int n = 1; n <= 4; n++) {
            // min(n, 3) makes group GUIDs end in 1, 2, 3, 3: there are three groups, and material
            // 4 joins material 3 in group 3. Each material gets an offer at 4 against its price of
            // 5.
            String g = "11111111-0000-0000-0000-00000000000" + Math.min(n, 3), mat = "22222222-0000-0000-0000-00000000000" + n;
            // Only the first three rounds insert a group, so group 3 is not inserted twice.
            if (n <= 3) server("INSERT INTO `groups` (GUID, Number, Name, LatinName, IsImage) VALUES ('" + g + "', " + n + ", 'G" + n + "', 'G" + n + "', 1)");
            server("INSERT INTO mats (GUID, Number, Name, LatinName, GroupGUID, Price, Qty, IsImage) VALUES ('" + mat + "', " + n + ", 'M" + n + "', 'M" + n + "', '" + g + "', 5, 9, 1)",
                    "INSERT INTO offers (GUID, Number, MaterialGUID, Price) VALUES ('44444444-0000-0000-0000-00000000000" + n + "', " + n + ", '" + mat + "', 4)");
            webFile("vendor-a.example/shop/images/" + g + ".jpg", png.toByteArray());
            webFile("vendor-a.example/shop/images/" + mat + ".jpg", png.toByteArray());
        }
        MainApp act = startApp();
        // Three home group slots and four sale slots, matching the three groups and four offered
        // materials.
        for (int id : new int[]{R.id.imageHomePart00, R.id.imageHomePart01, R.id.imageHomePart02,
                R.id.imageHomeSale00, R.id.imageHomeSale01, R.id.imageHomeSale02, R.id.imageHomeSale03}) {
            Bitmap c = ((BitmapDrawable) ((ImageView) act.findViewById(id)).getDrawable()).getBitmap();
            // The 40x30 source ends up 30x30, so the shorter side sets the square.
            assertEquals(30, c.getWidth());
            assertEquals(30, c.getHeight());
        }
    }

    /** Rules: loginLive and loginFingerprint answer the customer GUID, 1 (awaiting approval), 2 or 3 (refused). */
    @Test
    public void loginCodes() throws Exception {
        // The app starts before the rows are added; the network calls below then read them
        // straight from the server.
        startApp();
        customer(ANN, "ann@x.example", 1, "fp-a");
        customer("33333333-0000-0000-0000-000000000002", "bob@x.example", 0, "fp-b");
        server("INSERT INTO register (Email, Password, Fingerprint) VALUES ('new@x.example', 'pw', 'fp-n')");
        UpdateNetwork n = Sync.network;
        assertEquals(ANN, n.loginLive("ann@x.example", "pw"));
        // A wrong password, a password carrying quotes and an always-true condition, and an
        // inactive customer all give 2. For fingerprints, an inactive customer's or an unknown
        // value gives 3.
        assertEquals("2", n.loginLive("ann@x.example", "bad"));
        assertEquals("2", n.loginLive("ann@x.example", "' or '1'='1"));
        assertEquals("2", n.loginLive("bob@x.example", "pw"));
        assertEquals("1", n.loginLive("new@x.example", "pw"));
        assertEquals(ANN, n.loginFingerprint("fp-a"));
        assertEquals("3", n.loginFingerprint("fp-b"));
        assertEquals("1", n.loginFingerprint("fp-n"));
        assertEquals("3", n.loginFingerprint("fp-x"));
    }
}
