/*
 * Exercises the main shop screen and the screens it opens with Robolectric: part tabs, the
 * gallery, the LCD banner, the category drill-down, settings, about and the web page. Most tests
 * seed server rows or options, start MainApp, click views, and check visibility, texts or the next
 * started Intent. Some tests set Setting and TypeApp statics directly and build the activity with
 * created() so they can call reloadLCD or CartButton by hand. The last test reads Setting's web
 * message and column rules without any UI.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen, gallery, LCD banner, categories, settings, about, web page. */
public class MainScreenTest extends ShopTest {

    /**
     * FRUIT is a group GUID and APPLE and ORANGE are material GUIDs; tests insert rows under them
     * and expect them in Intent extras.
     */
    static final String FRUIT = "11111111-0000-0000-0000-000000000001", APPLE = "22222222-0000-0000-0000-000000000001",
            ORANGE = "22222222-0000-0000-0000-000000000002";
    /**
     * The array index is the part number shows() expects: 0 home, 1 category, 2 sale, 3 wishlist,
     * 4 buy again.
     */
    static final int[] PARTS = {R.id.include_main_home, R.id.include_main_category, R.id.include_main_sale,
            R.id.include_main_wishlist, R.id.include_main_buyagain};

    /** The part tabs and the home section titles switch the part shown. */
    @Test
    public void partsAndHomeTitlesSwitchWhatShows() throws Exception {
        shopRows();
        // Adds Pear to Fruit and gives only Apple an offer, so the sale part lists Apple and not
        // Orange.
        server("INSERT INTO mats (GUID, Number, Name, GroupGUID, Price, IsImage) VALUES ('22222222-0000-0000-0000-000000000003', 3, 'Pear', '" + FRUIT + "', 3, 1)",
                "INSERT INTO offers (GUID, Number, MaterialGUID, Price) VALUES ('33333333-0000-0000-0000-000000000001', 1, '" + APPLE + "', 1)");
        MainApp act = startApp();
        shows(act, R.id.layoutPartCategory, 1);
        assertTrue(texts(act.findViewById(R.id.include_main_category)).contains("Fruit"));
        shows(act, R.id.layoutPartSale, 2);
        String sale = texts(act.findViewById(R.id.include_main_sale));
        assertTrue(sale.contains("Apple") && !sale.contains("Orange"));
        shows(act, R.id.layoutPartWishlist, 3);
        assertEquals(View.VISIBLE, act.findViewById(R.id.textWishlist).getVisibility());
        // The wishlist tab is clicked again after Orange becomes a favourite. The empty-list text
        // then hides and the list shows Orange.
        Global.SetFAV(ORANGE);
        shows(act, R.id.layoutPartWishlist, 3);
        assertEquals(View.GONE, act.findViewById(R.id.textWishlist).getVisibility());
        assertTrue(texts(act.findViewById(R.id.listWishlist)).contains("Orange"));
        shows(act, R.id.layoutPartBuyagain, 4);
        assertEquals(View.VISIBLE, act.findViewById(R.id.textBuyagain).getVisibility());
        // Besides the tabs, the home section titles also switch parts: sale to 2, buy again to 4,
        // random to 1.
        shows(act, R.id.layoutPartHome, 0);
        shows(act, R.id.textHomeSale, 2);
        shows(act, R.id.textHomeBuy, 4);
        shows(act, R.id.textHomeRandom, 1);
        // The fast title shows the Fruit group's name; clicking it opens MatsActivity for that
        // group's GUID.
        TextView fast = act.findViewById(R.id.textHomeFast);
        assertEquals("Fruit", fast.getText().toString());
        fast.performClick();
        Intent mats = shadowOf(act).getNextStartedActivity();
        assertEquals(MatsActivity.class.getName(), mats.getComponent().getClassName());
        assertEquals(FRUIT, mats.getStringExtra("GroupGUID"));
    }

    /** The slide show holds the gallery rows with pictures; a tap opens its material's or its group's list. */
    @Test
    public void galleryTapOpensMaterialOrGroup() throws Exception {
        shopRows();
        // Two gallery rows, one pointing at a group and one at a material. Only row 2's picture
        // file is served.
        server("INSERT INTO gallery (GUID, Number, GroupGUID, Ord, IsImage) VALUES ('44444444-0000-0000-0000-000000000001', 1, '" + FRUIT + "', 1, 1)",
                "INSERT INTO gallery (GUID, Number, MaterialGUID, Ord, IsImage) VALUES ('44444444-0000-0000-0000-000000000002', 2, '" + ORANGE + "', 2, 1)");
        webFile("vendor-a.example/shop/images/44444444-0000-0000-0000-000000000002.jpg", png(20));
        MainApp act = startApp();
        Intent tap;
        try {
            assertEquals(View.VISIBLE, act.findViewById(R.id.linearGallery).getVisibility());
            ArbViewGallery gallery = act.findViewById(R.id.viewGallery);
            // The slide show holds one row, the one whose picture was served.
            assertEquals(1, gallery.rows.length);
            gallery.performClick();
            tap = shadowOf(act).getNextStartedActivity();
            assertEquals("Gallery", tap.getStringExtra("Title"));
            // A material row sends its GUID in quotes as Fav and an empty GroupGUID.
            assertEquals("'" + ORANGE + "'", tap.getStringExtra("Fav"));
            assertEquals("", tap.getStringExtra("GroupGUID"));
        } finally {
            // Finished in finally so a failed assertion does not leave this activity alive when
            // the second start runs.
            act.finish();
        }
        // Row 2 now carries a group as well; on the next start the tap sends the group and an
        // empty Fav, so the group takes precedence.
        server("UPDATE gallery SET GroupGUID = '" + FRUIT + "' WHERE Number = 2");
        MainApp again = startApp();
        try {
            again.findViewById(R.id.viewGallery).performClick();
            tap = shadowOf(again).getNextStartedActivity();
            assertEquals(FRUIT, tap.getStringExtra("GroupGUID"));
            assertEquals("", tap.getStringExtra("Fav"));
        } finally {
            again.finish();
        }
    }

    /** The LCD banner shows the web message; its contact icon opens the web page screen. */
    @Test
    public void lcdShowsMessageAndContactOpensPage() throws Exception {
        options("webMessage", "Open today", "webUrl", "http://vendor-a.example/contact");
        MainApp act = startApp();
        assertEquals(View.VISIBLE, act.findViewById(R.id.include_lcd).getVisibility());
        act.findViewById(R.id.viewLCD).performClick();
        // Tapping the banner itself shows the message as a toast.
        assertEquals("Open today", toast());
        ImageView icon = act.findViewById(R.id.imageLCD);
        assertEquals(R.drawable.contact, resId(icon.getDrawable()));
        icon.performClick();
        PageActivity page = next(act, PageActivity.class);
        assertEquals("Contact us", text(page, R.id.textTitle));
        assertEquals("http://vendor-a.example/contact", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The menu area on the page screen acts as back and finishes it.
        page.findViewById(R.id.linearMenu).performClick();
        assertTrue(page.isFinishing());
    }

    /** The LCD icon follows the link kind, falls back to the company site, and opens the link. */
    @Test
    public void lcdIconFollowsLinkKind() throws Exception {
        // Each case pairs the stored link with the address expected in the VIEW intent. An empty
        // link falls back to the company site; icons lists the expected drawable for each case in
        // the same order.
        Setting.webMessage0 = "Sale";
        String[][] cases = {{"https://fb.me/shop", "https://fb.me/shop"}, {"https://twitter.com/shop", "https://twitter.com/shop"},
                {"https://wa.me/1", "https://wa.me/1"}, {"", "http://www.vendor-a.example"}};
        int[] icons = {R.drawable.facebook, R.drawable.twitter, R.drawable.whatsapp, R.drawable.web};
        for (int i = 0; i < cases.length; i++) {
            Setting.webUrl = cases[i][0];
            MainApp act = created();
            act.reloadLCD();
            ImageView icon = act.findViewById(R.id.imageLCD);
            // The link is the assertion message, so a failure names the case.
            assertEquals(cases[i][0], icons[i], resId(icon.getDrawable()));
            icon.performClick();
            Intent open = shadowOf(act).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(cases[i][1], open.getDataString());
        }
    }

    /** Back does nothing during start-up, then asks before leaving; cancel keeps the shop open. */
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainApp act = Robolectric.buildActivity(main()).setup().get();
        // During start-up, back shows no dialog. After isShowProgram is set and isRunProgress is
        // clear, the same call asks first.
        act.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idleUntil(() -> act.isShowProgram && !act.isRunProgress);
        act.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("Do you want to leave the shop?", shadowOf(ask).getMessage().toString());
        // The negative button cancels; the dialog closes and the activity keeps running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(act.isFinishing());
    }

    /** Category grid, sub-group screens titled with the path, materials of a leaf group. */
    @Test
    public void categoriesLeadToSubGroupsAndMaterials() throws Exception {
        // A four-level chain Food, Fruit, Citrus, Oranges. Apple sits in Fruit, which has
        // children, and Orange in the leaf Oranges.
        server("INSERT INTO `groups` (GUID, Number, Name, ParentGUID) VALUES ('11111111-0000-0000-0000-000000000010', 1, 'Food', '00000000-0000-0000-0000-000000000000'),"
                        + "('11111111-0000-0000-0000-000000000011', 2, 'Fruit', '11111111-0000-0000-0000-000000000010'),"
                        + "('11111111-0000-0000-0000-000000000012', 3, 'Citrus', '11111111-0000-0000-0000-000000000011'),"
                        + "('11111111-0000-0000-0000-000000000013', 4, 'Oranges', '11111111-0000-0000-0000-000000000012')",
                "INSERT INTO mats (GUID, Number, Name, GroupGUID, Price) VALUES ('" + APPLE + "', 1, 'Apple', '11111111-0000-0000-0000-000000000011', 1),"
                        + "('" + ORANGE + "', 2, 'Orange', '11111111-0000-0000-0000-000000000013', 2)");
        MainApp act = startApp();
        shows(act, R.id.layoutPartCategory, 1);
        click(act.findViewById(R.id.listCategory), "Food");
        GroupsActivity food = next(act, GroupsActivity.class);
        assertEquals("Food", text(food, R.id.textTitle));
        click(food.findViewById(R.id.listGroups), "Fruit");
        GroupsActivity fruit = next(food, GroupsActivity.class);
        // Group screen titles add each level with a slash, while the leaf's materials screen shows
        // only the leaf's name.
        assertEquals("Food/Fruit", text(fruit, R.id.textTitle));
        click(fruit.findViewById(R.id.listGroups), "Citrus");
        GroupsActivity citrusGroups = next(fruit, GroupsActivity.class);
        assertEquals("Food/Fruit/Citrus", text(citrusGroups, R.id.textTitle));
        click(citrusGroups.findViewById(R.id.listGroups), "Oranges");
        MatsActivity citrus = next(citrusGroups, MatsActivity.class);
        assertEquals("Oranges", text(citrus, R.id.textTitle));
        // The materials list fills asynchronously, so the test waits for Orange.
        idleUntil(() -> texts(citrus.findViewById(R.id.listMats)).contains("Orange"));
        // Apple belongs to Fruit, not Oranges, so it must not be listed.
        assertFalse(texts(citrus.findViewById(R.id.listMats)).contains("Apple"));
    }

    /** Settings are saved to the local options on close; update images marks the server's IsImage. */
    @Test
    public void settingsSavedOnCloseAndImagesUpdated() throws Exception {
        shopRows();
        webFile("vendor-a.example/shop/images/" + FRUIT + ".jpg", png(20));
        MainApp act = startApp();
        menu(act, R.string.settings);
        Setting screen = next(act, Setting.class);
        CheckBox wifi = screen.findViewById(R.id.checkIsWifi);
        // Wi-Fi starts checked; the click turns it off.
        assertTrue(wifi.isChecked());
        wifi.performClick();
        ((SeekBar) screen.findViewById(R.id.seekSizeFont)).setProgress(14);
        click(screen.getWindow().getDecorView(), "Update images");
        // The button sets IsImage from the files served: FRUIT has a picture and gets 1, APPLE has
        // none and gets 0.
        assertEquals("1", serverValue("SELECT IsImage FROM `groups` WHERE GUID = '" + FRUIT + "'"));
        assertEquals("0", serverValue("SELECT IsImage FROM mats WHERE GUID = '" + APPLE + "'"));
        // Closing the screen saves the settings. The statics are then overwritten, so the
        // assertions pass only if reloadSetting reads the saved false and 14 back.
        screen.finish();
        Setting.IsWifi = true;
        Setting.SizeFont = 10;
        Setting.reloadSetting();
        assertFalse(Setting.IsWifi);
        assertEquals(14, Setting.SizeFont);
    }

    /** The about screen shows the version, web message and company site, which it opens. */
    @Test
    public void aboutShowsVersionMessageAndSite() throws Exception {
        options("webMessage", "Open daily");
        MainApp act = startApp();
        menu(act, R.string.arb_about);
        AboutActivity about = next(act, AboutActivity.class);
        assertEquals("About", text(about, R.id.textTitle));
        assertEquals("Version: 23.0.7.26", text(about, R.id.textVersion));
        assertEquals("Open daily", text(about, R.id.textMes));
        about.findViewById(R.id.textCompanyWeb).performClick();
        assertEquals("http://www.vendor-a.example", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.linearMenu).performClick();
        assertTrue(about.isFinishing());
    }

    /** CartButton puts its icon on the left, or on the right on an Arabic device. */
    @Test
    public void cartButtonIconSide() throws Exception {
        for (String lang : new String[]{"en", "ar"}) {
            // Each language gets fresh qualifiers and a new activity before the button is built.
            RuntimeEnvironment.setQualifiers(lang);
            MainApp act = created();
            CartButton button = new CartButton(act);
            button.setImage(act, R.drawable.cart);
            Drawable[] d = button.getCompoundDrawables();
            // Compound drawables come as left, top, right, bottom, so index 0 is the left icon and
            // 2 the right.
            Drawable icon = d[lang.equals("ar") ? 2 : 0];
            assertNotNull(lang, icon);
            assertNull(lang, d[lang.equals("ar") ? 0 : 2]);
            // The icon is sized to the button_main_icon dimension.
            assertEquals((int) act.getResources().getDimension(R.dimen.button_main_icon), icon.getBounds().width());
        }
    }

    /** Rules: Setting.webMessage by language and stop flag, and reloadSettingWeb's groups column clamp. */
    @Test
    public void settingWebRules() throws Exception {
        created();
        // The connection is opened before the Setting.setStr calls that write the local options.
        Global.openConnection();
        Setting.setStr("webMessage", "Open ");
        Setting.setStr("webMessage1", "today");
        // webMessage and webMessage1 are joined: "Open " plus "today".
        assertMessage("Open today");
        TypeApp.typeCompany.isArabicDefault = true;
        // With Arabic as the company default and no Latin text stored, the same message is kept.
        assertMessage("Open today");
        Setting.setStr("webLatinMessage", "Hello");
        // Once a Latin message exists, the Arabic-default company shows it.
        assertMessage("Hello");
        Setting.setStr("isWebReceive", "false");
        // Turning isWebReceive off changes nothing until a stop message is stored; then the stop
        // message replaces the normal one, with the Latin stop text under Arabic default.
        assertMessage("Hello");
        Setting.setStr("webMessageStop", "Closed");
        assertMessage("Closed");
        Setting.setStr("webLatinMessageStop1", "Shut");
        assertMessage("Shut");
        TypeApp.typeCompany.isArabicDefault = false;
        // Back to non-Arabic default, the plain stop message Closed returns.
        assertMessage("Closed");

        // With no stored value, the column count comes from the company's groupsColumn.
        TypeApp.typeCompany.groupsColumn = 4;
        Setting.reloadSettingWeb();
        assertEquals(4, Setting.groupsColumnShop);
        // Each pair is the stored text and the expected count: 0, 1 and 9 fall back to 2, while 5
        // and 8 are kept.
        for (String[] c : new String[][]{{"0", "2"}, {"1", "2"}, {"5", "5"}, {"8", "8"}, {"9", "2"}}) {
            Setting.setStr("groupsColumnShop", c[0]);
            Setting.reloadSettingWeb();
            assertEquals(c[0], Integer.parseInt(c[1]), Setting.groupsColumnShop);
        }
    }

    /**
     * Reloads before every read so each option written with setStr is taken in.
     */
    private static void assertMessage(String expected) {
        Setting.reloadSettingWeb();
        assertEquals(expected, Setting.webMessage());
    }

    /**
     * Runs only onCreate, unlike setup(), so no start-up work runs; the test then sets up what it
     * checks by hand.
     */
    private static MainApp created() throws Exception {
        return Robolectric.buildActivity(main()).create().get();
    }

    /**
     * Clicks the tab, idles, then checks that exactly PARTS[part] is visible and every other part
     * is GONE.
     */
    private static void shows(MainApp act, int tab, int part) {
        act.findViewById(tab).performClick();
        idle();
        for (int i = 0; i < PARTS.length; i++)
            assertEquals("part " + i, i == part ? View.VISIBLE : View.GONE, act.findViewById(PARTS[i]).getVisibility());
    }
}
