/*
 * Robolectric tests that drive the shop's materials screens from start to finish. Each test seeds
 * the server database with group and material rows through rows, twoFruit or server, and sets shop
 * options. It then starts the main screen, taps through to MatsActivity or InfoActivity, and
 * asserts on shown text, toasts, started intents and rows in the local tables. The later tests
 * call AdapterMats, QtySpinner and Global methods directly, pinning their rules down with small
 * tables of numbers. Setting and Global.userInfo are static state read when a screen or adapter is
 * built, so each assignment must come before the tap or constructor it is meant to affect.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import arb.mhm.arbbarcode.ArbBarcodeActivity;

/** Materials lists, search, barcode, details, quick add, favourites; and the rules under them. */
public class MatsTest extends ShopTest {

    /**
     * Fixed GUIDs: G is the one group every material row belongs to, and A to C are materials.
     * SIZES and COLOURS are the property parents that openShirt links through SizeGUID and
     * ColorGUID.
     */
    static final String G = "11111111-0000-0000-0000-000000000001", A = "22222222-0000-0000-0000-000000000001",
            B = "22222222-0000-0000-0000-000000000002", C = "22222222-0000-0000-0000-000000000003",
            SIZES = "44444444-0000-0000-0000-000000000001", COLOURS = "44444444-0000-0000-0000-000000000002";

    private static void rows(String matColumns, String... values) throws Exception {
        // Group G, named Fruit, is always inserted first, so each material row points at an
        // existing group. Material rows start with GUID, Number, Name, LatinName and GroupGUID.
        // matColumns names the extra columns, and each value tuple must list them in the same
        // order after those five.
        server("INSERT INTO `groups` (GUID, Number, Name, LatinName) VALUES ('" + G + "', 1, 'Fruit', 'Fruit')",
                "INSERT INTO mats (GUID, Number, Name, LatinName, GroupGUID, " + matColumns + ") VALUES " + String.join(",", values));
    }

    private static void twoFruit() throws Exception {
        // Apple at 1.5 and Orange at 2.25, both in group G, with only a Price column; used where
        // units and price levels do not matter.
        rows("Price", "('" + A + "', 1, 'Apple', 'Apple', '" + G + "', 1.5)", "('" + B + "', 2, 'Orange', 'Orange', '" + G + "', 2.25)");
    }

    /** Taps the main screen's Category part, then its first group. */
    private static void tapGroup(MainApp act) {
        act.findViewById(R.id.layoutPartCategory).performClick();
        ListView groups = act.findViewById(R.id.listCategory);
        // Row 0 is built through the adapter rather than read from the laid-out list, so this
        // needs at least one group; rows always inserts Fruit.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.linearGroup).performClick();
    }

    /** The first list row of a materials screen once its sync has filled it. */
    private static View firstRow(MatsActivity m) throws InterruptedException {
        ListView list = m.findViewById(R.id.listMats);
        // Waits because the adapter stays null until then; getView(0) also needs at least one row.
        idleUntil(() -> list.getAdapter() != null);
        return list.getAdapter().getView(0, null, list);
    }

    /** Cell n (1-based) of a materials list row. */
    private static View cell(View row, int n) {
        // n picks one of three containers by index n - 1, so any n outside 1 to 3 throws; each
        // container holds one item view as its first child.
        return ((ViewGroup) row.findViewById(new int[]{R.id.linearMatsIn1, R.id.linearMatsIn2, R.id.linearMatsIn3}[n - 1])).getChildAt(0);
    }

    private static void pick(RecyclerView list, int position) {
        // Fails with a NullPointerException if the holder at that position has not been laid out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A leaf group's materials synced from the server: hidden from guests, then the customer's price level, unit, size and fetched picture. */
    @Test
    public void groupMaterialsSyncedFromServer() throws Exception {
        // Apple has DefUnit 1, so its row shows the second unit box with factor 12 and the
        // second-unit level-1 price Wholesale2 13. Orange has DefUnit 0 and shows Wholesale 2 in
        // place of Price 2.25. Only Apple has IsImage set.
        rows("Price, Wholesale, Wholesale2, Unity, Unit2, Unit2Fact, DefUnit, Size, IsImage",
                "('" + A + "', 1, 'Apple', 'Apple', '" + G + "', 1.5, 1.2, 13, 'kg', 'box', 12, 1, 'XL', 1)",
                "('" + B + "', 2, 'Orange', 'Orange', '" + G + "', 2.25, 2, 0, 'kg', '', 0, 0, '', 0)");
        options("isHideMaterialsShop", "1", "isUseUnitsShop", "1");
        webFile("vendor-a.example/shop/images/" + A + ".jpg", png(4));
        MainApp act = startApp();
        tapGroup(act);
        // With isHideMaterialsShop on and no customer GUID set, the tap only toasts and starts no
        // activity.
        assertEquals(act.getString(R.string.mes_please_login), toast());
        assertNull(shadowOf(act).getNextStartedActivity());

        Setting.customerGUID = "33333333-0000-0000-0000-000000000001"; // as a login of a wholesale customer leaves it
        // Price level 1 selects the Wholesale columns checked below.
        Global.userInfo.defPrice = 1;
        tapGroup(act);
        MatsActivity m = next(act, MatsActivity.class);
        assertEquals("Fruit", text(m, R.id.textTitle));
        View row = firstRow(m);
        assertEquals("Apple / box", text(cell(row, 1), R.id.textName));
        assertEquals(" (12) $ 13.00", text(cell(row, 1), R.id.textPrice));
        assertEquals("XL", text(cell(row, 1), R.id.textSize));
        assertEquals("Orange", text(cell(row, 2), R.id.textName));
        assertEquals("$ 2.00", text(cell(row, 2), R.id.textPrice));
        // Both rows of group G were written to the local Materials table by the sync that filled
        // the list.
        assertEquals(2, Global.con.getCount("Materials", "GroupGUID = '" + G + "'"));
        // The picture is stored after the list first draws, so the row is built again through
        // firstRow once the Images row exists; Orange, with IsImage 0, keeps the cart drawable.
        idleUntil(() -> Global.con.getCount("Images", "GUID = '" + A + "'") == 1);
        idle();
        ImageView image = cell(firstRow(m), 1).findViewById(R.id.imageView);
        assertNotEquals(R.drawable.cart, resId(image.getDrawable()));
        assertEquals(R.drawable.cart, resId(((ImageView) cell(firstRow(m), 2).findViewById(R.id.imageView)).getDrawable()));

        // With no active network the new screen hides its progress view and still lists Orange
        // from the rows stored on the first visit.
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapGroup(act);
        MatsActivity offline = next(act, MatsActivity.class);
        assertEquals(View.GONE, offline.findViewById(R.id.include_progress).getVisibility());
        assertEquals("Orange", text(cell(firstRow(offline), 2), R.id.textName));
    }

    /** The main screen's search box lists the server's materials whose name holds the text. */
    @Test
    public void textSearch() throws Exception {
        twoFruit();
        MainApp act = startApp();
        act.findViewById(R.id.imageSearch).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.linearSearch).getVisibility());
        ((EditText) act.findViewById(R.id.editSearch)).setText("ang");
        act.findViewById(R.id.imageSearch).performClick();
        MatsActivity m = next(act, MatsActivity.class);
        String t = texts(firstRow(m));
        assertTrue(t.contains("Orange"));
        assertFalse(t.contains("Apple"));
        // Only the matched material is stored locally, not every server material.
        assertEquals(1, Global.con.getCount("Materials", ""));
    }

    /** A scanned code is resolved by the server's barcodemat and opens the item at the scanned unit; a cancelled scan shows a message. */
    @Test
    public void barcodeSearch() throws Exception {
        // Apple's second unit box has factor 12 and Price2 16. The code 999 is neither Barcode nor
        // Barcode2; it resolves only through the barcodemat row with DefUnit 1.
        rows("Price, Price2, Unity, Unit2, Unit2Fact, Barcode, Barcode2",
                "('" + A + "', 1, 'Apple', 'Apple', '" + G + "', 1.5, 16, 'kg', 'box', 12, '1001', '1001-12')");
        server("INSERT INTO barcodemat (Barcode, MaterialGUID, DefUnit) VALUES ('999', '" + A + "', 1)");
        options("isUseUnitsShop", "1");
        MainApp act = startApp();
        assertEquals(View.VISIBLE, act.findViewById(R.id.linearBarcode).getVisibility());
        act.findViewById(R.id.imageBarcode).performClick();
        Intent scan = shadowOf(act).getNextStartedActivity();
        ArbBarcodeActivity scanner = Robolectric.buildActivity(ArbBarcodeActivity.class, scan).setup().get();
        ((EditText) scanner.findViewById(android.R.id.edit)).setText("999");
        scanner.findViewById(android.R.id.button1).performClick();
        shadowOf(act).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        MatsActivity m = next(act, MatsActivity.class);
        // The materials screen finishes itself and opens the details. These show the second-unit
        // price Price2 16, matching barcodemat's DefUnit 1.
        idleUntil(m::isFinishing);
        InfoActivity info = next(m, InfoActivity.class);
        assertEquals("Apple", text(info, R.id.textName));
        assertEquals("$ 16.00", text(info, R.id.textPrice));

        act.findViewById(R.id.imageBarcode).performClick();
        scan = shadowOf(act).getNextStartedActivity();
        // A cancelled result with no data intent only toasts.
        shadowOf(act).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(act.getString(R.string.arb_barcode_cancel), toast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** Opens the details of a shirt with units, sizes, colours, quarter steps, little stock and a description, from its group's grid. */
    private InfoActivity openShirt() throws Exception {
        // IncQty 0.5 makes the quantity steps 0.5, 1, 1.5 and so on, and Qty 1 is the stock. The
        // pack unit has factor 10 and Price2 100.
        rows("Price, Price2, Unity, Unit2, Unit2Fact, IncQty, Qty, Size, Notes, IsSizeProperties, SizeGUID, IsColorProperties, ColorGUID, IsImage",
                "('" + A + "', 1, 'Shirt', 'Shirt', '" + G + "', 10, 100, 'pc', 'pack', 10, 0.5, 1, 'Slim', 'Cotton', 1, '" + SIZES + "', 1, '" + COLOURS + "', 1)");
        // The description row for the shirt makes the details link section visible; the SIZES
        // property has IsImage 1 and a served picture for the size help.
        server("INSERT INTO description (MatGUID) VALUES ('" + A + "')",
                "INSERT INTO property (GUID, Number, Name, LatinName, IsImage) VALUES ('" + SIZES + "', 1, 'Size', 'Size', 1), ('" + COLOURS + "', 2, 'Colour', 'Colour', 0)",
                "INSERT INTO propertyitems (GUID, Number, Name, LatinName, ParentGUID) VALUES ('55555555-0000-0000-0000-000000000001', 1, 'S', 'S', '" + SIZES + "'),"
                        + "('55555555-0000-0000-0000-000000000002', 2, 'L', 'L', '" + SIZES + "'), ('55555555-0000-0000-0000-000000000003', 1, 'Red', 'Red', '" + COLOURS + "')");
        // isNotSalesMatFoundStoreShop turns on the stock check that refuses the larger quantity
        // below.
        options("isUseMaterialPropertiesShop", "1", "isUseUnitsShop", "1", "isNotSalesMatFoundStoreShop", "1");
        webFile("vendor-a.example/shop/images/" + A + ".jpg", png(4));
        webFile("vendor-a.example/shop/images/" + SIZES + ".jpg", png(4));
        MainApp act = startApp();
        tapGroup(act);
        MatsActivity m = next(act, MatsActivity.class);
        firstRow(m);
        // The shirt's picture is stored before the details are opened.
        idleUntil(() -> Global.con.getCount("Images", "GUID = '" + A + "'") == 1);
        idle();
        cell(firstRow(m), 1).performClick();
        return next(m, InfoActivity.class);
    }

    /** Details show prices per unit; add to cart asks for size and colour, checks the stock, then stores the unit, size, colour, quantity and notes. */
    @Test
    public void detailsPickersAndAddToCart() throws Exception {
        InfoActivity info = openShirt();
        assertEquals("Shirt", text(info, R.id.textName));
        assertEquals("Slim", text(info, R.id.textSize));
        assertEquals("Cotton", text(info, R.id.textMatsNotes));
        assertEquals("$ 10.00", text(info, R.id.textPrice));
        // Position 1 of the unit list is pack, so the price changes from Price 10 to Price2 100.
        pick(info.findViewById(R.id.recyclerUnity), 1);
        assertEquals("$ 100.00", text(info, R.id.textPrice));
        QtySpinner qty = info.findViewById(R.id.spinnerQty);
        // Step 0.5 gives 0.5, 1, 1.5, so position 2 is 1.5 and position 3, chosen next, is 2.
        assertEquals("1.5", qty.getAdapter().getItem(2));
        qty.setSelection(3);
        info.findViewById(R.id.butAdd).performClick();
        // While size and colour are unpicked, the add is refused with this message before any
        // stock message.
        assertEquals(info.getString(R.string.mes_please_select_properties), toast());
        pick(info.findViewById(R.id.recyclerSize), 1);
        pick(info.findViewById(R.id.recyclerColor), 0);
        // Size position 1 is L and colour position 0 is Red; each chosen value is appended to the
        // name in brackets, with a trailing space.
        assertEquals("Shirt (L) (Red) ", text(info, R.id.textName));
        info.findViewById(R.id.butAdd).performClick();
        // Quantity 2 is over the stock Qty 1, so nothing is stored.
        assertEquals(info.getString(R.string.mes_there_no_balance_warehouse), toast());
        assertEquals(0, Global.con.getCount("ShopItems", ""));
        // Position 1 is quantity 1, which passes; the stored line keeps Unity 1 for the pack
        // chosen above.
        qty.setSelection(1);
        ((EditText) info.findViewById(R.id.editNotes)).setText("gift");
        info.findViewById(R.id.butAdd).performClick();
        assertEquals(info.getString(R.string.successfully_added), toast());
        assertEquals(1, Global.con.getCount("ShopItems", "MaterialGUID = '" + A + "' and Qty = 1 and Unity = 1 and Size = 'L' and Color = 'Red' and Notes = 'gift'"));
        assertTrue(info.isFinishing());
    }

    /** Details' favourite toggle, share, zoom, size help picture, description page (tap) and browser (long tap). */
    @Test
    public void detailsActions() throws Exception {
        InfoActivity info = openShirt();
        ImageView fav = info.findViewById(R.id.imageFav);
        // Each tap flips the state: the first adds a Fav row and shows the pressed icon, and the
        // second removes it.
        fav.performClick();
        assertEquals(1, Global.con.getCount("Fav", "GUID = '" + A + "'"));
        assertEquals(R.drawable.fav_title_pressed, resId(fav.getDrawable()));
        fav.performClick();
        assertEquals(0, Global.con.getCount("Fav", ""));

        info.findViewById(R.id.imageShare).performClick();
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text holds the name, size, notes and the base Price 10, not the pack price, then the
        // store link for the running package.
        assertEquals("Shirt\nSize: Slim\nNotes: Cotton\nPrice: 10.00\nhttps://play.google.com/store/apps/details?id=com.taldavik." + APP,
                share.getStringExtra(Intent.EXTRA_TEXT));

        info.findViewById(R.id.imageMat).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        // The size help opens a second dialog, distinct from the zoom one.
        info.findViewById(R.id.imageHelpSize).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotEquals(zoom, help);
        assertTrue(help.isShowing());

        View details = info.findViewById(R.id.textDetails);
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutDetails).getVisibility());
        details.performClick();
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(A, page.getStringExtra("guid"));
        String description = "http://vendor-a.example/shop/description/?guid=" + A;
        // PageActivity loads the description address under the shop server for the guid extra.
        // Removing the url extra and building again gives the same address, from the guid alone.
        assertEquals(description, loaded(Robolectric.buildActivity(PageActivity.class, page).setup().get()));
        page.removeExtra("url");
        assertEquals(description, loaded(Robolectric.buildActivity(PageActivity.class, page).setup().get()));
        // A long tap sends the same address outside the app through ACTION_VIEW.
        details.performLongClick();
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(description, web.getDataString());
    }

    private static String loaded(PageActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Tapping a plain item's price in the grid adds one to the cart, an item out of stock is refused, an item with units opens its details. */
    @Test
    public void quickAddFromGrid() throws Exception {
        // Apple is plain with stock 40 and Orange has stock 0. Melon has a second unit, crate,
        // with factor 6, which sends its price tap to the details screen.
        rows("Price, Qty, Unity, Unit2, Unit2Fact",
                "('" + A + "', 1, 'Apple', 'Apple', '" + G + "', 1.5, 40, 'kg', '', 0)",
                "('" + B + "', 2, 'Orange', 'Orange', '" + G + "', 2, 0, 'kg', '', 0)",
                "('" + C + "', 3, 'Melon', 'Melon', '" + G + "', 3, 9, 'pc', 'crate', 6)");
        options("isUseUnitsShop", "1", "isNotSalesMatFoundStoreShop", "1");
        MainApp act = startApp();
        tapGroup(act);
        MatsActivity m = next(act, MatsActivity.class);
        View row = firstRow(m);
        // A plain item with stock adds quantity 1 at Unity 0 straight from the grid.
        cell(row, 1).findViewById(R.id.textPrice).performClick();
        assertEquals(m.getString(R.string.successfully_added), toast());
        assertEquals(1, Global.con.getCount("ShopItems", "MaterialGUID = '" + A + "' and Qty = 1 and Unity = 0"));
        // Stock 0 is refused by toast; no line is added and no screen opens.
        cell(row, 2).findViewById(R.id.textPrice).performClick();
        assertEquals(m.getString(R.string.mes_there_no_balance_warehouse), toast());
        assertEquals(1, Global.con.getCount("ShopItems", ""));
        assertNull(shadowOf(m).getNextStartedActivity());
        // An item with a second unit opens its details for a unit to be chosen, and the cart stays
        // at one line.
        cell(row, 3).findViewById(R.id.textPrice).performClick();
        assertEquals("Melon", text(next(m, InfoActivity.class), R.id.textName));
        assertEquals(1, Global.con.getCount("ShopItems", ""));
    }

    /** The menu's Favourites says when there are none, else lists the favourite items. */
    @Test
    public void favouritesFromMenu() throws Exception {
        twoFruit();
        MainApp act = startApp();
        menu(act, R.string.fav);
        assertEquals(act.getString(R.string.there_are_no_favorite), toast());
        assertNull(shadowOf(act).getNextStartedActivity());
        // Marks Orange directly; the list then holds it and not Apple.
        Global.SetFAV(B);
        menu(act, R.string.fav);
        MatsActivity m = next(act, MatsActivity.class);
        assertEquals(act.getString(R.string.fav), text(m, R.id.textTitle));
        String t = texts(firstRow(m));
        assertTrue(t.contains("Orange"));
        assertFalse(t.contains("Apple"));
    }

    /** AdapterMats rules: the price column per customer level, offers for consumers only (struck through, scaled by the unit factor, hidden when equal), prices hidden from guests. */
    @Test
    public void adapterMatsPriceLevelAndOfferRules() throws Exception {
        // Apple fills the price-level columns with 1 to 7, so the value read back tells which
        // column was used. Box has DefUnit 1 with Price2 20 and factor 12. Pear's offer equals its
        // price.
        rows("Price, Wholesale, WholesaleHalf, Distributor, Export, Mafraq, Offer, Price2, Unity, Unit2, Unit2Fact, DefUnit",
                "('" + A + "', 1, 'Apple', 'Apple', '" + G + "', 1, 2, 3, 4, 5, 6, 7, 0, 'kg', '', 0, 0)",
                "('" + B + "', 2, 'Box', 'Box', '" + G + "', 2, 0, 0, 0, 0, 0, 0, 20, 'pc', 'box', 12, 1)",
                "('" + C + "', 3, 'Pear', 'Pear', '" + G + "', 3, 0, 0, 0, 0, 0, 0, 0, 'kg', '', 0, 0)");
        // Offer prices: Apple 0.5, Box 1.5 per base unit, Pear 3.
        server("INSERT INTO offers (GUID, Number, MaterialGUID, Price) VALUES ('66666666-0000-0000-0000-000000000001', 1, '" + A + "', 0.5),"
                + "('66666666-0000-0000-0000-000000000002', 2, '" + B + "', 1.5), ('66666666-0000-0000-0000-000000000003', 3, '" + C + "', 3)");
        options("isUseUnitsShop", "1", "isHidePriceShop", "1");
        MainApp act = startApp();
        // Syncs the group at once, so the adapters below read local rows.
        Sync.network.syncMaterials(G);

        // The true flag and a quoted, comma-joined GUID list give the main screen's section form;
        // Pear, the third GUID, lands in cell 3.
        AdapterMats home = new AdapterMats(act, "", "", "", "'" + A + "','" + B + "','" + C + "'", 1, true);
        assertEquals(1, home.getCount()); // the main screen's sections show all their items in one row
        assertEquals("Pear", text(cell(home.getView(0, null, new LinearLayout(act)), 3), R.id.textName));

        // No customer GUID is set yet, so with isHidePriceShop on both the price and the offer
        // show "$ ?".
        View row = new AdapterMats(act, G, "", "", "", 0, false).getView(0, null, new LinearLayout(act));
        assertEquals("$ ?", text(cell(row, 1), R.id.textPrice));
        assertEquals("$ ?", text(cell(row, 1), R.id.textPriceOffer));

        Setting.customerGUID = "33333333-0000-0000-0000-000000000001";
        int[] levels = {0, 1, 2, 3, 4, 5, 6, 7};
        // Expected price per level: levels 1 to 5 read Wholesale, WholesaleHalf, Distributor,
        // Export and Mafraq as 2 to 6. Levels 0 and 6 both read Price 1, and level 7 reads the
        // Offer column, 7.
        String[] prices = {"1.00", "2.00", "3.00", "4.00", "5.00", "6.00", "1.00", "7.00"};
        for (int i = 0; i < levels.length; i++) {
            Global.userInfo.defPrice = levels[i];
            row = new AdapterMats(act, G, "", "", "", 0, false).getView(0, null, new LinearLayout(act));
            assertEquals("level " + levels[i], "$ " + prices[i], text(cell(row, 1), R.id.textPrice));
            TextView offer = cell(row, 1).findViewById(R.id.textPriceOffer);
            // Only levels 0 and 6 show offers. Apple's 0.5 is shown struck through. Box's 1.5
            // times factor 12 gives 18, beside its second-unit price 20. Pear's offer 3 equals its
            // price, so it is INVISIBLE. Other levels hide the offer with GONE.
            if (levels[i] == 0 || levels[i] == 6) {
                assertEquals(View.VISIBLE, offer.getVisibility());
                assertEquals("$ 0.50", offer.getText().toString());
                assertTrue((offer.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
                assertEquals(" (12) $ 20.00", text(cell(row, 2), R.id.textPrice));
                assertEquals("$ 18.00", text(cell(row, 2), R.id.textPriceOffer));
                assertEquals(View.INVISIBLE, cell(row, 3).findViewById(R.id.textPriceOffer).getVisibility());
            } else {
                assertEquals(View.GONE, offer.getVisibility());
            }
        }
    }

    /** QtySpinner rules: maxQtyShop multiples of the step, a non-positive step counts as 1, no maximum gives 10, nothing chosen gives 1. */
    @Test
    public void qtySpinnerSteps() throws Exception {
        MainApp act = startApp();
        QtySpinner spinner = new QtySpinner(act);
        // Before execute and with nothing selected, getQty gives 1.
        assertEquals(1, spinner.getQty(), 0);
        Setting.maxQtyShop = 4;
        // Max 4 with step 0.25 gives four items: 0.25, 0.5, 0.75 and 1.
        spinner.execute(act, 0.25);
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("1", spinner.getAdapter().getItem(3));
        spinner.setSelection(2);
        assertEquals(0.75, spinner.getQty(), 0);
        // Step 0 counts as 1, so the four items are 1 to 4.
        spinner.execute(act, 0);
        assertEquals("4", spinner.getAdapter().getItem(3));
        Setting.maxQtyShop = 0;
        // Max 0 falls back to 10 items, and step -2 counts as 1, so they run 1 to 10.
        spinner.execute(act, -2);
        assertEquals(10, spinner.getAdapter().getCount());
        assertEquals("10", spinner.getAdapter().getItem(9));
    }

    /** Global.addMatList: equal lines merge their quantities, other units, colours or notes make new numbered lines, no quantity or closed receiving is refused. */
    @Test
    public void addMatListMergesAndRejects() throws Exception {
        MainApp act = startApp();
        AppClass.TMatRow m = new AppClass.TMatRow();
        m.GUID = A;
        // Equal unit, size, colour and notes merge: 2 then 3 give one line with quantity 5.
        assertTrue(Global.addMatList(m, 2, 0, "L", "Red", "it's"));
        assertTrue(Global.addMatList(m, 3, 0, "L", "Red", "it's"));
        assertEquals(1, Global.con.getCount("ShopItems", ""));
        // The notes are stored as typed with their apostrophe; the where clause doubles it for
        // SQL.
        assertEquals(5, Global.con.getValueDouble("ShopItems", "Qty", "Notes = 'it''s'", 0), 0);
        // A different unit, notes or colour each starts a new line. That gives four lines numbered
        // up to 4, and the Teal one keeps its own quantity 1.
        assertTrue(Global.addMatList(m, 1, 1, "L", "Red", "it's"));
        assertTrue(Global.addMatList(m, 1, 0, "L", "Red", ""));
        assertTrue(Global.addMatList(m, 1, 0, "L", "Teal", "it's"));
        assertEquals(4, Global.con.getCount("ShopItems", ""));
        assertEquals(4, Global.con.getValueMax("ShopItems", "Number", ""));
        assertEquals(1, Global.con.getValueDouble("ShopItems", "Qty", "Color = 'Teal'", 0), 0);

        // Quantity 0 is refused with a toast and stores nothing.
        assertFalse(Global.addMatList(m, 0, 0, "L", "Red", ""));
        assertEquals(act.getString(R.string.please_confirm_the_quantity), toast());
        // With isWebReceive off the add is refused, and the count stays at 4.
        Setting.isWebReceive = false;
        assertFalse(Global.addMatList(m, 1, 0, "L", "Red", ""));
        assertEquals(act.getString(R.string.mes_you_can_not_send_purchase), toast());
        assertEquals(4, Global.con.getCount("ShopItems", ""));
    }

    /** Global.getBuyagainGUID: purchases newest first; only a request for 3 is padded with the newest materials. */
    @Test
    public void buyagainPadding() throws Exception {
        rows("Price", "('" + A + "', 1, 'Apple', 'Apple', '" + G + "', 1)", "('" + B + "', 2, 'Orange', 'Orange', '" + G + "', 1)",
                "('" + C + "', 3, 'Melon', 'Melon', '" + G + "', 1)");
        startApp();
        Sync.network.syncMaterials(G);
        // A is the only purchase; a request for 3 returns A, then C and B to make up the count.
        Global.SetBuy(A);
        AppClass.ResBuy three = Global.getBuyagainGUID(3);
        assertEquals(3, three.count);
        assertEquals("'" + A + "','" + C + "','" + B + "'", three.guid);
        // Requests of -1 and 2 return the purchases alone without padding, here just A.
        AppClass.ResBuy all = Global.getBuyagainGUID(-1);
        assertEquals(1, all.count);
        assertEquals("'" + A + "'", all.guid);
        assertEquals(1, Global.getBuyagainGUID(2).count);
    }
}
