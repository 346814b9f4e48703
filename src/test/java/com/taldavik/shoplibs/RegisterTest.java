/*
 * Drives the register screen end to end under Robolectric against the shop server's database, and
 * checks the toasts it shows and the register rows it writes. Each test seeds options and rows
 * through the base class, starts the app, and opens RegisterActivity from the intent the main
 * screen fired. It fills fields with type, then either sends with send, which waits for the screen
 * to finish, or probes one rule with check, which expects one toast per click. The last test calls
 * sendRegisterLive directly to pin each of its result codes.
 */
package com.taldavik.shoplibs;

import static com.taldavik.shoplibs.CartTest.CUST;
import static com.taldavik.shoplibs.CartTest.NORTH;
import static com.taldavik.shoplibs.CartTest.SOUTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Register, profile update, password recovery, delete profile; the rules of clickRegister and sendRegisterLive. */
public class RegisterTest extends ShopTest {

    /**
     * Reads a whole register row as one string; CONCAT_WS keeps empty strings as empty fields
     * between bars but skips NULL columns, so an expected "||" means a stored empty string.
     */
    private static final String ROW = "SELECT CONCAT_WS('|', FirstName, LastName, Email, Password, Phone, Mobile, Address, AddyGUID, Addy2GUID, Latitude, Longitude, Fingerprint, IndexUpdate) FROM register";

    /**
     * Turns regions on and adds two, North with shipping 0 and South with shipping 4; the tests
     * pick them by spinner position.
     */
    private static void regions() throws Exception {
        options("isShowRegionsShop", "true");
        server("INSERT INTO addy (GUID, Number, Name, LatinName, Shipping) VALUES ('" + NORTH + "', 1, 'North', 'North', 0), ('" + SOUTH + "', 2, 'South', 'South', 4)");
    }

    /**
     * Takes view id names and texts in pairs and looks each id up by name; an odd count throws on
     * the missing text, and a name that is not found fails on setText.
     */
    private static void type(RegisterActivity reg, String... idValues) {
        for (int i = 0; i < idValues.length; i += 2)
            ((EditText) reg.findViewById(reg.getResources().getIdentifier(idValues[i], "id", reg.getPackageName()))).setText(idValues[i + 1]);
    }

    /**
     * A successful send finishes the screen, so waiting for isFinishing both lets the background
     * work run and proves success; a refused form fails by the base class's 60-second timeout.
     */
    private static void send(RegisterActivity reg) throws Exception {
        reg.findViewById(R.id.buttonRegister).performClick();
        idleUntil(reg::isFinishing);
    }

    /** Register from the menu with a region, the device fingerprint and the location. */
    @Test
    public void registerSendsRegionFingerprintAndLocation() throws Exception {
        regions();
        options("isUseFingerprintShop", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.USE_FINGERPRINT);
        // The shadow manager reports hardware and one enrolled fingerprint, so
        // authenticationSucceeds below reaches the screen's callback.
        ShadowFingerprintManager fm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        MainApp act = startApp();
        menu(act, R.string.register);
        // Built from the intent the menu fired and kept as a controller so destroy can be driven
        // at the end.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, shadowOf(act).getNextStartedActivity()).setup();
        RegisterActivity reg = screen.get();
        assertEquals(reg.getString(R.string.register), text(reg, R.id.textTitle));
        // With isShowEmailShop unset the e-mail field is hidden, and the expected row shows the
        // e-mail built from first name, last name and "@".
        assertEquals(View.GONE, reg.findViewById(R.id.layoutEmail).getVisibility());
        type(reg, "editFirstName", "Sam", "editLastName", "Stone", "editPhone", "0501234567", "editAddress", "Main Street 1",
                "editPassword", "pw1", "editConfirmPassword", "pw1");
        ((Spinner) reg.findViewById(R.id.spinnerRegions1)).setSelection(2);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.5);
        here.setLongitude(54.25);
        // The simulated GPS fix supplies the latitude and longitude stored with the row.
        shadowOf(reg.getSystemService(LocationManager.class)).simulateLocation(here);
        fm.authenticationSucceeds();
        idle();
        assertEquals(reg.getString(R.string.fingerprint_success), text(reg, R.id.textFingerprint));
        send(reg);
        assertEquals(reg.getString(R.string.register_was_successful), toast());
        // The phone also fills Mobile, the unused second region is nullGUID, the fingerprint
        // column holds Global.getIMEIFingerprint's value, and IndexUpdate 0 marks a new
        // registration.
        assertEquals("Sam|Stone|SamStone@|pw1|0501234567|0501234567|Main Street 1|" + SOUTH + "|" + Global.nullGUID + "|24.5|54.25|"
                + Global.getIMEIFingerprint(act) + "|0", serverValue(ROW));
        screen.destroy();
        // Destroying the screen must leave no location listener registered.
        assertEquals(0, shadowOf(reg.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
    }

    /** Password recovery from the login dialog, profile update from the menu, delete profile asks first. */
    @Test
    public void recoverUpdateAndDeleteProfile() throws Exception {
        regions();
        // Seeds the customer the login uses, shown below as Dana Reed with regions North and
        // South; the second customer supplies the phone that password recovery must match.
        CartTest.customer(NORTH, SOUTH, 0);
        server("INSERT INTO customers (GUID, Name, LatinName, Phone) VALUES ('33333333-0000-0000-0000-000000000002', 'Lee Park', 'Lee Park', '0507778889')");
        MainApp act = startApp();
        act.findViewById(R.id.linearLogin).performClick();
        // The login dialog stays referenced so its login button can be clicked after recovery.
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.buttonRecovery).performClick();
        RegisterActivity rec = next(act, RegisterActivity.class);
        assertEquals(rec.getString(R.string.password_recovery), text(rec, R.id.textTitle));
        // Recovery hides the address section and asks only for phone and new password.
        assertEquals(View.GONE, rec.findViewById(R.id.layoutAddress).getVisibility());
        type(rec, "editPhone", "12345", "editPassword", "new1", "editConfirmPassword", "new1");
        rec.findViewById(R.id.buttonRegister).performClick();
        // The unmatched phone is refused with a toast; the matching one is then accepted.
        assertEquals(rec.getString(R.string.phone_number_incorrect), toast());
        type(rec, "editPhone", "0507778889");
        send(rec);
        assertEquals(rec.getString(R.string.please_wait_for_management_approval), toast());
        // A recovery row carries only phone, mobile and password, with empty names and address,
        // nullGUID regions and IndexUpdate 2.
        assertEquals("||@|new1|0507778889|0507778889||" + Global.nullGUID + "|" + Global.nullGUID + "||||2", serverValue(ROW));

        login.findViewById(R.id.buttonLogin).performClick();
        // Login finishes asynchronously; the customer's name appearing in the main screen's login
        // text is the signal.
        idleUntil(() -> texts(act.findViewById(R.id.textLogin)).contains("Dana"));
        menu(act, R.string.update_profile);
        RegisterActivity upd = next(act, RegisterActivity.class);
        assertEquals(upd.getString(R.string.profile_updated), text(upd, R.id.textTitle));
        assertEquals("Dana Reed 0501112223 Road 1 Road 2", text(upd, R.id.editFirstName) + " " + text(upd, R.id.editLastName) + " "
            + text(upd, R.id.editPhone) + " " + text(upd, R.id.editAddress) + " " + text(upd, R.id.editAddress2));
        // Profile update prefills the customer's data but locks the phone.
        assertFalse(upd.findViewById(R.id.editPhone).isEnabled());
        assertEquals("North South", ((Spinner) upd.findViewById(R.id.spinnerRegions1)).getSelectedItem() + " "
            + ((Spinner) upd.findViewById(R.id.spinnerRegions2)).getSelectedItem());

        ((ViewGroup) upd.findViewById(R.id.layoutDeleteProfile)).getChildAt(0).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(upd.getString(R.string.meg_sure_delete_profile), shadowOf(sure).getMessage().toString());
        // Declining closes the dialog and leaves the screen open and the logged-in customer
        // unchanged.
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(sure.isShowing());
        assertFalse(upd.isFinishing());
        assertEquals(CUST, Setting.customerGUID);

        type(upd, "editAddress", "Road 9", "editPassword", "new2", "editConfirmPassword", "new2");
        send(upd);
        assertEquals(upd.getString(R.string.please_wait_for_management_approval), toast());
        // The update row keeps the phone, stores the new address and both regions, and is told
        // apart from the earlier recovery row by IndexUpdate 1.
        assertEquals("Dana|Reed|DanaReed@|new2|0501112223|0501112223|Road 9|" + NORTH + "|" + SOUTH + "||||1",
            serverValue(ROW + " WHERE IndexUpdate = 1"));
    }

    /** Rule clickRegister: password, phone, name, e-mail, address, phone length, regions; the SMS code when the company asks for it. */
    @Test
    public void registerChecksTheForm() throws Exception {
        regions();
        options("isShowEmailShop", "true", "countPhoneShop", "10");
        MainApp act = startApp();
        menu(act, R.string.register);
        RegisterActivity reg = next(act, RegisterActivity.class);
        // Each check clicks register on the form as filled so far and expects the next rule's
        // toast, which pins the order: password match, phone, name, e-mail, address, phone length
        // against countPhoneShop 10, then regions.
        check(reg, R.string.please_make_sure_your_password);
        type(reg, "editPassword", "pw1", "editConfirmPassword", "pw2");
        check(reg, R.string.please_make_sure_your_password);
        type(reg, "editConfirmPassword", "pw1");
        check(reg, R.string.please_make_sure_your_phone);
        // Nine digits passes the empty-phone rule but fails the length rule later, once the
        // address is filled.
        type(reg, "editPhone", "050123456", "editFirstName", "Sam");
        check(reg, R.string.please_make_sure_your_name);
        type(reg, "editLastName", "Stone");
        check(reg, R.string.please_make_sure_your_email);
        type(reg, "editEmail", "sam@x.example");
        check(reg, R.string.please_make_sure_your_address);
        type(reg, "editAddress", "Main Street 1");
        check(reg, R.string.phone_number_incorrect);
        type(reg, "editPhone", "0501234567");
        check(reg, R.string.please_make_sure_your_region);
        ((Spinner) reg.findViewById(R.id.spinnerRegions1)).setSelection(1);
        // With a first region chosen, a second address without a second region is still refused;
        // clearing it lets the form rules pass.
        type(reg, "editAddress2", "Side Street 2");
        check(reg, R.string.please_make_sure_your_region);
        type(reg, "editAddress2", "");

        // Requiring phone activation adds an SMS step after the form rules.
        TypeApp.typeCompany.isActivationPhone = true;
        reg.findViewById(R.id.buttonRegister).performLongClick(); // fills test data only in developer mode, so the SMS check stays
        // Both activation slots dated today means the day's sends are used up, so the code field
        // stays hidden.
        Setting.setActivationPhone1(ArbSQLGlobal.getDateNow());
        Setting.setActivationPhone2(ArbSQLGlobal.getDateNow());
        check(reg, R.string.can_not_send_message_during_day);
        assertEquals(View.GONE, reg.findViewById(R.id.layoutCode).getVisibility());
        // Freeing the second slot allows one send, whose date the test later finds in that slot.
        Setting.setActivationPhone2("");
        type(reg, "editMobile", "+971501234567");
        List<URI> asked = new ArrayList<>();
        // The default ResponseCache is asked about each request's URI, so this records the SMS
        // request; returning null leaves it uncached.
        ResponseCache.setDefault(new ResponseCache() {
            @Override public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                asked.add(uri);
                return null;
            }
            @Override public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        String host = System.getProperty("https.proxyHost"), port = System.getProperty("https.proxyPort");
        // Points HTTPS at a closed local port so the request fails without leaving the machine;
        // finally restores the proxy and cache for later tests.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            reg.findViewById(R.id.buttonRegister).performClick();
            // Waits for the screen's own progress flag, then idles once more for posted UI
            // updates.
            idleUntil(() -> !reg.isRunProgress);
            idle();
        } finally {
            ResponseCache.setDefault(null);
            restore("https.proxyHost", host);
            restore("https.proxyPort", port);
        }
        // The code field shows even though the send failed.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.layoutCode).getVisibility());
        Map<String, String> sms = new HashMap<>();
        // Splits the recorded query into decoded name and value pairs; each pair is assumed to
        // contain '='.
        for (String pair : asked.get(0).getRawQuery().split("&"))
            sms.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        assertEquals("+971501234567", sms.get("phone"));
        assertTrue(sms.get("text"), sms.get("text").startsWith(reg.getString(R.string.your_activation_code_is) + ": "));
        assertEquals("send", sms.get("cmd"));
        assertEquals(ArbSQLGlobal.getDateNow(), Setting.getActivationPhone2());
        type(reg, "editCode", "x");
        check(reg, R.string.please_check_activation_code);
        // A wrong code clears the field, and no register row exists because nothing was submitted.
        assertEquals("", text(reg, R.id.editCode));
        assertEquals(null, serverValue(ROW));
    }

    /**
     * Clearing toasts first means a click that shows no toast yields null and fails, instead of
     * matching an older message.
     */
    private static void check(RegisterActivity reg, int message) {
        ShadowToast.reset();
        reg.findViewById(R.id.buttonRegister).performClick();
        assertEquals(reg.getString(message), toast());
    }

    /**
     * System.setProperty rejects a null value, so a property that was unset is cleared instead.
     */
    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /** Rule sendRegisterLive: its codes for missing fields, a taken e-mail, name, phone or fingerprint, an unknown phone, and success. */
    @Test
    public void sendRegisterLiveCodes() throws Exception {
        // Seeds one taken person in each table, Ann Lee in register as Number 4 with FP1 and Bob
        // Ray in customers with FP2, so each clash can be hit alone.
        server("INSERT INTO register (Number, FirstName, LastName, Email, Phone, Mobile, Fingerprint) VALUES (4, 'Ann', 'Lee', 'ann@x', '0500000001', '0500000001', 'FP1')",
                "INSERT INTO customers (GUID, Name, LatinName, Email, Phone, Fingerprint) VALUES ('" + CUST + "', 'Bob Ray', 'Bob Ray', 'bob@x', '0500000002', 'FP2')");
        startApp();
        // An empty address returns 0 for a new registration, and recovery with every field empty
        // also returns 0.
        assertEquals(0, code("New", "One", "new@x", "0500000009", "", "", 0));
        assertEquals(0, code("", "", "", "", "", "", 2));
        // Codes 1 to 8 pair register and customers in turn for e-mail, name, phone and
        // fingerprint, each call clashing on one field only.
        assertEquals(1, code("New", "One", "ann@x", "0500000009", "A", "", 0));
        assertEquals(2, code("New", "One", "bob@x", "0500000009", "A", "", 0));
        assertEquals(3, code("Ann", "Lee", "new@x", "0500000009", "A", "", 0));
        assertEquals(4, code("Bob", "Ray", "new@x", "0500000009", "A", "", 0));
        assertEquals(5, code("New", "One", "new@x", "0500000001", "A", "", 0));
        assertEquals(6, code("New", "One", "new@x", "0500000002", "A", "", 0));
        assertEquals(7, code("New", "One", "new@x", "0500000009", "A", "FP1", 0));
        assertEquals(8, code("New", "One", "new@x", "0500000009", "A", "FP2", 0));
        // 9 is an update or recovery whose phone matches no customer.
        assertEquals(9, code("Bob", "Ray", "bob@x", "0500000009", "A", "", 1));
        assertEquals(9, code("", "", "", "0500000009", "", "", 2));
        // Bob updating with his own e-mail, name, phone and fingerprint is no clash and returns
        // 10, as does a new name containing an apostrophe.
        assertEquals(10, code("Bob", "Ray", "bob@x", "0500000002", "A", "FP2", 1));
        assertEquals(10, code("Nia", "O'Neil", "nia@x", "0500000003", "A", "", 0));
        // Only the two successes added rows, numbered on from the seeded 4 and keeping their
        // IndexUpdate.
        assertEquals("4 Lee 0,5 Ray 1,6 O'Neil 0", serverValue("SELECT GROUP_CONCAT(CONCAT_WS(' ', Number, LastName, IndexUpdate) ORDER BY Number) FROM register"));
    }

    /**
     * Passes the phone as both phone and mobile, a fixed password, and empty strings or nullGUID
     * for the other fields.
     */
    private static int code(String first, String last, String email, String phone, String address, String fingerprint, int indexUpdate) {
        return Sync.network.sendRegisterLive(first, last, "pw", email, phone, phone, address, "", Global.nullGUID, Global.nullGUID, "", "", fingerprint, indexUpdate);
    }
}
