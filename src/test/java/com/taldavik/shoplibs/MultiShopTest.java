/*
 * Robolectric tests of the app's start paths: the update dialog, and the multi-shop company list
 * served as a text file from a test host. They also check TypeApp's choice of company per package
 * and AdapterCompany's parsing of company records. Tests marked with a manifest run under
 * AppRunner as another app package, so that package's resources and Main class are used.
 * Const.multiShopURL is static: it is pointed at the test host before each test and put back
 * after. TypeApp's static fields are reset by hand between calls whose results must not mix.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update dialog, the multi-shop start; TypeApp's branches and AdapterCompany's rules. */
@RunWith(MultiShopTest.AppRunner.class)
public class MultiShopTest extends ShopTest {

    /**
     * Package suffix, also used as the manifest name, of the multi-shop app.
     */
    static final String SMART = "smartshopping";
    static final String A = "77777777-0000-0000-0000-00000000000a", B = "77777777-0000-0000-0000-00000000000b";
    /**
     * Captured when the test instance is built, before multiShopURL runs, so restoreURL can put
     * the earlier value back.
     */
    private final String url = Const.multiShopURL;

    /** A test marked @Config(manifest = "<app>") runs as that app: its manifest and resource APK, so getPackageName() is com.taldavik.<app>. */
    public static class AppRunner extends RobolectricTestRunner {
        public AppRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected ManifestFactory getManifestFactory(Config config) {
            // A test without its own manifest keeps Robolectric's default lookup.
            if (config.manifest().equals(Config.DEFAULT_MANIFEST_NAME)) return super.getManifestFactory(config);
            Properties p = getBuildSystemApiProperties();
            // Both files sit beside the build's resource APK:
            // manifest-com.taldavik.<app>/AndroidManifest.xml and
            // resources-com.taldavik.<app>.ap_. The package stays the build's custom package.
            String res = new File(p.getProperty("android_resource_apk")).getParent() + "/", pkg = "com.taldavik." + config.manifest();
            return c -> new ManifestIdentifier(p.getProperty("android_custom_package"), Paths.get(res + "manifest-" + pkg + "/AndroidManifest.xml"),
                    null, null, Collections.emptyList(), Paths.get(res + "resources-" + pkg + ".ap_"));
        }
    }

    @Before
    public void multiShopURL() {
        Const.multiShopURL = "http://shop-host.example/multi_shop/";
    }

    @After
    public void restoreURL() {
        Const.multiShopURL = url;
    }

    private static void list(int version, String records) throws Exception {
        // The served list starts with "v:" and the version, then the records; each record ends
        // with ";" and holds "key = value," pairs.
        webFile("shop-host.example/multi_shop/index.php", ("v:" + version + ";" + records).getBytes(StandardCharsets.UTF_8));
    }

    private static void pictures(int size) throws Exception {
        // Both company pictures come from png(size); later checks read the bitmap width to tell
        // which download is shown.
        for (String g : new String[] {A, B}) webFile("shop-host.example/multi_shop/images/" + g + ".jpg", png(size));
    }

    private static MainApp startSmart() throws Exception {
        MainApp act = Robolectric.buildActivity(com.taldavik.smartshopping.Main.class).setup().get();
        // Start is done once the main progress bar is gone; idle then runs any remaining posted
        // work.
        idleUntil(() -> act.findViewById(R.id.progressBarMain).getVisibility() == View.GONE);
        idle();
        return act;
    }

    /** The shown box of the company with that name. */
    private static View box(View list, String name) {
        ListView lv = (ListView) list;
        // Only the list's current children are searched, so a company not laid out counts as not
        // shown.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View box = lv.getChildAt(i).findViewById(R.id.linearCompany);
            if (text(box, R.id.textName).equals(name)) return box;
        }
        throw new AssertionError(name + " not shown");
    }

    /** A server that requires a newer app version brings up the update dialog after start. */
    @Test
    public void newerVersionRequiredShowsUpdateDialog() throws Exception {
        // With the server's versionLowShop at 230727, the app brings up the update dialog.
        options("versionLowShop", "230727");
        MainApp act = startApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(act.getString(R.string.newer_version_is_available), shadowOf(dialog).getMessage().toString());
    }

    /** The company list with pictures; a closed company shows a message, an open one whose server is down offers reconnect, then opens its shop after its sync. */
    @Test
    @Config(manifest = SMART)
    public void multiShopListOpensChosenCompany() throws Exception {
        shopRows();
        pictures(1);
        // Version 230000 brings up no update dialog, unlike 230727 in the next test. The first
        // record points at the shop test server and database; the second has isAllowEntry false.
        list(230000, "name = Fruit shop, description = Fresh, guid = " + A + ", isAllowEntry = true, serverWeb = vendor-a.example/shop, databaseWeb = "
                + System.getProperty("shop.db.name", "shop") + ",;name = Closed shop, guid = " + B + ", isAllowEntry = false,;");
        MainApp act = startSmart();
        assertEquals(View.VISIBLE, act.findViewById(R.id.include_company).getVisibility());
        View list = act.findViewById(R.id.listCompany);
        assertEquals("Fruit shop\nFresh\nClosed shop\n\n", texts(list));
        // Pictures are saved in the app's files directory, named by company GUID.
        assertTrue(new File(act.getFilesDir(), A + ".jpg").exists());

        // A company with isAllowEntry false only toasts and leaves the company list shown.
        box(list, "Closed shop").performClick();
        idle();
        assertEquals(act.getString(R.string.arb_system_out_service), toast());
        assertEquals(View.VISIBLE, act.findViewById(R.id.include_company).getVisibility());

        String url = System.getProperty("shop.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        // Points the database at port 1 so the first open fails. The finally block restores it, so
        // a failed assertion cannot leave later tests without a database.
        System.setProperty("shop.db.url", "jdbc:mariadb://127.0.0.1:1/");
        View reconnect = act.findViewById(R.id.textReconnectMain);
        try {
            box(list, "Fruit shop").performClick();
            idleUntil(() -> reconnect.getVisibility() == View.VISIBLE);
            assertTrue(reconnect.isShown() && act.findViewById(R.id.include_splash_company).isShown());
        } finally {
            System.setProperty("shop.db.url", url);
        }
        // With the address restored, reconnect retries the same company. The main screen then
        // shows its synced materials and hides the list.
        reconnect.performClick();
        idleUntil(() -> act.isShowProgram && !act.isRunProgress);
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.include_main).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.include_company).getVisibility());
        assertTrue(texts(act.findViewById(R.id.include_main)).contains("Orange"));
        assertEquals(2, Global.con.getCount("Materials", ""));
    }

    /** A failed list shows reconnect; the retry reads the list again and an outdated app gets the update dialog. */
    @Test
    @Config(manifest = SMART)
    public void multiShopFailedListRetriesAndOutdatedAppGetsUpdateDialog() throws Exception {
        MainApp act = startSmart();
        // No list file is served yet, so the read fails and reconnect shows with a toast.
        assertEquals(View.VISIBLE, act.findViewById(R.id.textReconnectMain).getVisibility());
        assertEquals(act.getString(R.string.arb_sure_contact), toast());

        pictures(1);
        // Version 230727 is one this app must update for, so the retry ends in the update dialog
        // with no company list.
        list(230727, "name = Fruit shop, guid = " + A + ",;");
        act.findViewById(R.id.textReconnectMain).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(act.getString(R.string.newer_version_is_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, act.findViewById(R.id.include_company).getVisibility());
    }

    /** An activity reporting the given package: one test loads one app's resource APK only. */
    public static class OtherPackage extends MainApp {
        /**
         * Set by app() before anything reads the package name.
         */
        String pkg;

        @Override
        public String getPackageName() {
            return pkg;
        }
    }

    private static MainApp app(String pkg) {
        // get() without setup creates the activity without running onCreate.
        OtherPackage act = Robolectric.buildActivity(OtherPackage.class).get();
        act.pkg = pkg;
        return act;
    }

    /** Rule: TypeApp's branch per package: the test run's shop, the multi-shop flag, theme colours for a package with no branch. */
    @Test
    public void typeAppBranchPerPackage() throws Exception {
        // The test run's own shop package maps to the demo company on vendor-a.example/shop, with
        // both colours equal.
        TypeApp.StartTypeApp(Robolectric.buildActivity(com.taldavik.shop.Main.class).get());
        assertEquals("vendor-a.example/shop", TypeApp.typeCompany.serverWeb);
        assertEquals(0xFF009FE3, TypeApp.typeCompany.colorLCD);
        assertEquals(0xFF009FE3, TypeApp.typeCompany.galaryLCD);
        assertTrue(TypeApp.typeCompany.isDemoShop);
        assertFalse(TypeApp.isMultiShop);

        // typeCompany and isMultiShop are static, so they are reset before the next package to
        // keep the previous branch's values out.
        TypeApp.typeCompany = new AppClass.TypeCompany();
        TypeApp.StartTypeApp(app("com.taldavik.smartshopping"));
        assertTrue(TypeApp.isMultiShop);
        assertEquals("", TypeApp.typeCompany.serverWeb);

        TypeApp.isMultiShop = false;
        TypeApp.typeCompany = new AppClass.TypeCompany();
        // A package with no branch of its own is not multi-shop; it gets the same theme colour for
        // both colours, and no server.
        TypeApp.StartTypeApp(app("com.taldavik.other"));
        assertFalse(TypeApp.isMultiShop);
        assertEquals(0xFF0288D1, TypeApp.typeCompany.colorLCD);
        assertEquals(0xFF0288D1, TypeApp.typeCompany.galaryLCD);
        assertEquals("", TypeApp.typeCompany.serverWeb);
        assertFalse(TypeApp.typeCompany.isDemoShop);
    }

    /** Rule: AdapterCompany's records (key = value, pairs; colorLCD less 0x1000000; defaults; bad int 0), last choice first, pictures kept until the version changes. */
    @Test
    public void adapterCompanyParsesRecordsAndPutsLastChoiceFirst() throws Exception {
        MainApp act = Robolectric.buildActivity(com.taldavik.shop.Main.class).get();
        Global.act = act;
        ListView parent = new ListView(act);
        pictures(1);
        // Alpha's groupsColumn "two" is not an integer, so it reads as 0. Its colorLCD 33488896
        // less 0x1000000 (16777216) is 16711680, that is 0xFF0000. Text after the last ";" makes
        // no record, so the count is 2.
        String records = "name = Alpha, guid = " + A + ", isGallery = false, groupsColumn = two, colorLCD = 33488896, serverWeb = a.example/shop,;"
                + "name = Beta, description = Second, guid = " + B + ", matsColumn = 4,; trailing text";
        AdapterCompany adapter = new AdapterCompany(act, records, 3);
        assertEquals(2, adapter.getCount());

        // A tap copies the record into TypeApp.typeCompany; the database name is DB1_ plus the
        // GUID with dashes turned to underscores.
        adapter.getView(0, null, parent).findViewById(R.id.linearCompany).performClick();
        AppClass.TypeCompany alpha = TypeApp.typeCompany;
        assertEquals("Alpha", alpha.name);
        assertEquals("a.example/shop", alpha.serverWeb);
        assertEquals(0xFF0000, alpha.colorLCD);
        assertFalse(alpha.isGallery);
        assertEquals(0, alpha.groupsColumn);
        assertEquals("DB1_77777777_0000_0000_0000_00000000000a", alpha.dataBase);

        // Beta sets no groupsColumn, isGallery, isAllowEntry or picture type, and gets 3, true,
        // true and ".jpg".
        adapter.getView(1, null, parent).findViewById(R.id.linearCompany).performClick();
        AppClass.TypeCompany beta = TypeApp.typeCompany;
        assertEquals("Second", beta.description);
        assertEquals(4, beta.matsColumn);
        assertEquals(3, beta.groupsColumn);
        assertTrue(beta.isGallery);
        assertTrue(beta.isAllowEntry);
        assertEquals(".jpg", beta.typeFileWeb);

        // Pictures are now served at width 2, but a fresh adapter with 3 still shows the stored
        // width-1 file, while 4 fetches again. Beta, the last company tapped, now comes first.
        pictures(2);
        View first = new AdapterCompany(act, records, 3).getView(0, null, parent);
        assertEquals("Beta\nSecond\n", texts(first));
        assertEquals(1, width(first));
        assertEquals(2, width(new AdapterCompany(act, records, 4).getView(0, null, parent)));

        // With two columns both companies share one row, with Beta's box first.
        Setting.companyColumn = 2;
        AdapterCompany grid = new AdapterCompany(act, records, 4);
        assertEquals(1, grid.getCount());
        String both = texts(grid.getView(0, null, parent));
        assertTrue(both, both.startsWith("Beta\nSecond\n") && both.contains("Alpha\n"));
    }

    private static int width(View box) {
        return ((BitmapDrawable) ((ImageView) box.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth();
    }
}
