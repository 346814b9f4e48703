/*
 * Robolectric tests for the cart screen, ListsActivity: adding items on the main screen, totals,
 * sending, choosing a payment and scanning a table, and the last-invoice view with its delivery
 * state. Package-visible static helpers seed a customer, log in through the login dialog, tap
 * prices, open the cart and read views. startSent chains these helpers to leave one sent order on
 * the server. Each test then checks the shown texts, the local ShopItems and HistoryItems tables
 * and the rows written to the server.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import arb.mhm.arbbarcode.ArbBarcodeActivity;

/** The cart, sending it, the last invoice; and the rules of ListsActivity. */
public class CartTest extends ShopTest {

    /**
     * GUIDs of the seeded customer and of two delivery regions, North and South, which serve as
     * the customer's two addresses.
     */
    static final String CUST = "33333333-0000-0000-0000-000000000001";
    static final String NORTH = "44444444-0000-0000-0000-000000000001", SOUTH = "44444444-0000-0000-0000-000000000002";

    /** The customer that the demo shop's prefilled login (demo / 00000) finds. */
    static void customer(String addy1, String addy2, double defExtra) throws Exception {
        // The email and password columns hold what the login dialog prefills, so login can submit
        // the dialog untouched. addy1 and addy2 are the region GUIDs of the two addresses, and
        // defExtra is the customer's own delivery charge.
        server("INSERT INTO customers (GUID, Name, LatinName, Email, Password, Phone, Address, Address2, AddyGUID, Addy2GUID, DefExtra) VALUES ('"
                + CUST + "', 'Dana Reed', 'Dana Reed', 'demo', '00000', '0501112223', 'Road 1', 'Road 2', '" + addy1 + "', '" + addy2 + "', " + defExtra + ")");
    }

    /** Logs in through the login dialog with what it prefills; waits for the greeting. */
    static void login(MainApp act) throws Exception {
        // Opens the login dialog and submits its prefilled values. The answer arrives
        // asynchronously, so the helper waits until the greeting shows the customer's name.
        act.findViewById(R.id.linearLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin).performClick();
        idleUntil(() -> texts(act.findViewById(R.id.textLogin)).contains("Dana"));
    }

    static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        // Searches depth first and collects only views that are shown, so hidden views with the
        // same id are skipped.
        if (root.getId() == id && root.isShown()) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** Quick add: taps a price shown on the main screen. */
    static void tapPrice(MainApp act, String price) {
        // Taps the first visible price text on the main screen whose text equals the given string,
        // formatting included. The test fails if no text matches.
        for (View v : views(act.findViewById(R.id.include_main), R.id.textPrice))
            if (((TextView) v).getText().toString().equals(price)) {
                v.performClick();
                return;
            }
        fail("no price " + price);
    }

    /** Taps the cart icon and waits until the list is loaded. */
    static ListsActivity openCart(Activity act) throws Exception {
        act.findViewById(R.id.linearCart).performClick();
        ListsActivity l = next(act, ListsActivity.class);
        loaded(l);
        return l;
    }

    static void loaded(ListsActivity l) throws Exception {
        // Waits until the loading flag clears, then idles once more so that work queued by the
        // load also runs.
        idleUntil(() -> !l.isRunProgress);
        idle();
    }

    static View row(ListsActivity l, int i) {
        ListView lv = l.findViewById(R.id.listLists);
        // Asks the adapter for row i with no view to reuse, so the row does not have to be laid
        // out in the list.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The text of the last shown view with that id (the cart's rows reuse textTotal and textQty). */
    static String shown(Activity a, int id) {
        List<View> found = views(a.getWindow().getDecorView(), id);
        // Takes the last shown match in depth-first order. It throws if no view with that id is
        // shown.
        return ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    /** Starts logged in, sends one Apple from the cart, returns the main screen. */
    static MainApp startSent() throws Exception {
        shopRows();
        // Both addresses are set to Global.nullGUID, and there is no extra charge.
        customer(Global.nullGUID, Global.nullGUID, 0);
        MainApp act = startApp();
        login(act);
        tapPrice(act, "$ 1.50");
        ListsActivity l = openCart(act);
        // Sending closes the cart, which ends the wait. Later tests read the sent bill from
        // Setting.paymentBill.
        l.findViewById(R.id.butOrderSend).performClick();
        idleUntil(l::isFinishing);
        return act;
    }

    /** The cart from the cart icon: lines, plus/minus/remove with totals, order type, notes. */
    @Test
    public void cartLinesChangeWithButtonsAndTotals() throws Exception {
        shopRows();
        // Allows collection instead of delivery, which the end of this test switches on.
        options("isUseOrderExternalShop", "true");
        webFile("vendor-a.example/shop/images/22222222-0000-0000-0000-000000000001.jpg", png(4));
        MainApp act = startApp();
        tapPrice(act, "$ 1.50");
        tapPrice(act, "$ 2.25");
        ListsActivity l = openCart(act);
        // At quantity 1, the 1.50 figure appears twice in Apple's row, followed by the quantity.
        assertEquals("Apple\nkg\n$ 1.50\n$ 1.50\n1\n", texts(row(l, 0)));
        View reused = row(l, 0);
        ImageView picture = reused.findViewById(R.id.imageView);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        ListView lv = l.findViewById(R.id.listLists);
        // Reuses Apple's row for the second item, which has no picture. Its image must fall back
        // to the cart drawable instead of keeping Apple's bitmap.
        lv.getAdapter().getView(1, reused, lv);
        assertEquals(R.drawable.cart, resId(picture.getDrawable()));
        // Two lines give 1.50 + 2.25 = 3.75.
        assertEquals("$ 3.75", shown(l, R.id.textTotal));
        assertEquals("Total (2 items)", shown(l, R.id.textQty));
        View apple = row(l, 0);
        apple.findViewById(R.id.imagePlus).performClick();
        // With Apple at quantity 2, the total is 3.00 + 2.25 = 5.25.
        assertEquals("$ 5.25", shown(l, R.id.textTotal));
        assertEquals(2.0, Global.con.getValueDouble("ShopItems", "Qty", "Number = 1", 0), 0);
        // Two decreases from 2 stop at 1, not 0, so the quantity never drops below one.
        apple.findViewById(R.id.imageDecreased).performClick();
        apple.findViewById(R.id.imageDecreased).performClick();
        assertEquals(1.0, Global.con.getValueDouble("ShopItems", "Qty", "Number = 1", 0), 0);
        // Removing the second line reloads the list, leaving one line at 1.50.
        row(l, 1).findViewById(R.id.imageRemove).performClick();
        loaded(l);
        assertEquals(1, Global.con.getCount("ShopItems", ""));
        assertEquals("$ 1.50", shown(l, R.id.textTotal));
        assertEquals(l.getString(R.string.home_delivery), shown(l, R.id.butOrderSend));
        // Ticking collection relabels the send button, and the notes stay visible.
        l.findViewById(R.id.checkOrderExternal).performClick();
        assertEquals(l.getString(R.string.click_collect), shown(l, R.id.butOrderSend));
        assertEquals(View.VISIBLE, l.findViewById(R.id.layoutNotes).getVisibility());
    }

    /** Rule reloadTotal: shipping of the chosen address (else the customer's extra), none for collection; discount from its threshold. */
    @Test
    public void totalsFollowAddressTypeAndDiscount() throws Exception {
        shopRows();
        // Regions are on, collection is allowed, default shipping is 3, and a 10 percent discount
        // applies from a total of 4.
        options("isShowRegionsShop", "true", "isUseOrderExternalShop", "true", "shippingAmountShop", "3", "defDiscShop", "10", "miniDiscShop", "4");
        // North charges 0 shipping and South charges 4.
        server("INSERT INTO addy (GUID, Number, Name, LatinName, Shipping) VALUES ('" + NORTH + "', 1, 'North', 'North', 0), ('" + SOUTH + "', 2, 'South', 'South', 4)");
        customer(NORTH, SOUTH, 2.5);
        MainApp act = startApp();
        login(act);
        tapPrice(act, "$ 1.50");
        ListsActivity l = openCart(act);
        assertEquals("North\nRoad 1", shown(l, R.id.textAddress1));
        // North's shipping is 0, so the customer's own extra of 2.50 is charged instead. 1.50 is
        // under the 4.00 threshold, so there is no discount and the total is 1.50 + 2.50 = 4.00.
        assertEquals("$ 2.50", shown(l, R.id.textDeliveryCosts));
        assertEquals(l.getString(R.string.minimum_disc) + " ($ 4.00)", shown(l, R.id.textDiscText));
        assertEquals("$ 0.00", shown(l, R.id.textDiscTotal));
        assertEquals("$ 4.00", shown(l, R.id.textTotal));
        l.findViewById(R.id.layoutAddress2).performClick();
        // Choosing the second address charges South's 4, giving 1.50 + 4.00 = 5.50.
        assertEquals("South\nRoad 2\nShipping: 4.00 $", shown(l, R.id.textAddress2));
        assertEquals("$ 5.50", shown(l, R.id.textTotal));
        View apple = row(l, 0);
        apple.findViewById(R.id.imagePlus).performClick();
        apple.findViewById(R.id.imagePlus).performClick();
        // Quantity 3 makes 4.50, which passes the threshold. 10 percent of it is 0.45, and 4.50 +
        // 4.00 - 0.45 = 8.05.
        assertEquals(l.getString(R.string.disc) + " (10.00%)", shown(l, R.id.textDiscText));
        assertEquals("$ 0.45", shown(l, R.id.textDiscTotal));
        assertEquals("$ 8.05", shown(l, R.id.textTotal));
        // Collection drops the shipping, leaving 4.50 - 0.45 = 4.05.
        l.findViewById(R.id.checkOrderExternal).performClick();
        assertEquals("$ 0.00", shown(l, R.id.textDeliveryCosts));
        assertEquals("$ 4.05", shown(l, R.id.textTotal));
    }

    /** Send the cart: payment method, the order and its lines on the server, the cart moved to the history. */
    @Test
    public void sendOrderWritesOrderAndLines() throws Exception {
        shopRows();
        // Makes sending ask for a payment method. The test picks the card in that dialog.
        options("isUsePaymentMethodsShop", "true");
        customer(Global.nullGUID, Global.nullGUID, 0);
        MainApp act = startApp();
        login(act);
        tapPrice(act, "$ 1.50");
        tapPrice(act, "$ 2.25");
        ListsActivity l = openCart(act);
        // Raises the second line to quantity 2, which the stored order lines then show.
        row(l, 1).findViewById(R.id.imagePlus).performClick();
        ((EditText) l.findViewById(R.id.editNotes)).setText("Ring twice");
        l.findViewById(R.id.butOrderSend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageCard).performClick();
        idleUntil(l::isFinishing);
        assertEquals(l.getString(R.string.send_successfully), toast());
        // The order's columns are joined with a bar: customer, the bill kept in
        // Setting.paymentBill, the notes, pay type 2 after tapping the card, then TypeBill,
        // AddressID and IsEnable as stored.
        assertEquals(CUST + "|" + Setting.paymentBill + "|Ring twice|2|3|0|1", serverValue(
                "SELECT CONCAT_WS('|', CustGUID, BillGUID, Notes, PayType, TypeBill, AddressID, IsEnable) FROM orders"));
        assertEquals("22222222-0000-0000-0000-000000000001 1 1.5,22222222-0000-0000-0000-000000000002 2 2.25", serverValue(
                "SELECT GROUP_CONCAT(CONCAT_WS(' ', MatGUID, Qty, Price) ORDER BY i.ID) FROM orderitems i JOIN orders o ON o.ID = i.OrderID"));
        // After a send the cart is empty and both lines have moved to the history.
        assertEquals(0, Global.con.getCount("ShopItems", ""));
        assertEquals(2, Global.con.getCount("HistoryItems", ""));
    }

    /** Rule: the send checks: receiving off, empty cart, stock, minimum for delivery, login, table scan. */
    @Test
    public void sendChecksStopOrLetOrdersThrough() throws Exception {
        shopRows();
        String table = "55555555-0000-0000-0000-000000000001";
        // Apple's server stock becomes 1, and a table T1 is created for the scan.
        server("UPDATE mats SET Qty = 1 WHERE Number = 1",
                "INSERT INTO tables (GUID, Number, Name, LatinName) VALUES ('" + table + "', 1, 'T1', 'T1')");
        // Sets a minimum order of 10, no sales beyond stock, table orders, collection, and
        // receiving without login.
        options("minimumOrderShop", "10", "isNotSalesMatFoundStoreShop", "true", "isUseTablesSystemShop", "true",
                "isUseOrderExternalShop", "true", "isAllowReceivingwithoutLoginShop", "true");
        MainApp act = startApp();
        // A cart started without extras holds no lines, which the first two checks need.
        ListsActivity empty = Robolectric.buildActivity(ListsActivity.class).setup().get(); // an intent without extras
        loaded(empty);
        // Receiving switched off is reported before anything else, even before an empty cart.
        Setting.isWebReceive = false;
        empty.findViewById(R.id.butOrderSend).performClick();
        assertEquals(empty.getString(R.string.mes_not_send_request_now), toast());
        Setting.isWebReceive = true;
        empty.findViewById(R.id.butOrderSend).performClick();
        assertEquals(empty.getString(R.string.there_are_no_material), toast());
        empty.finish();
        tapPrice(act, "$ 1.50");
        ListsActivity l = openCart(act);
        View send = l.findViewById(R.id.butOrderSend);
        row(l, 0).findViewById(R.id.imagePlus).performClick();
        send.performClick();
        // Quantity 2 against a stock of 1 is refused, and the message names the item.
        assertEquals("Apple\n" + l.getString(R.string.mes_there_no_balance_warehouse), toast());
        row(l, 0).findViewById(R.id.imageDecreased).performClick();
        send.performClick();
        // Back at quantity 1, the 1.50 order is under the delivery minimum of 10.00.
        assertEquals(l.getString(R.string.mes_minimum_order_is) + " 10.00", toast());
        l.findViewById(R.id.checkOrderExternal).performClick();
        send.performClick();
        // Collection skips the minimum but here asks for a logged-in customer and opens the login
        // dialog.
        assertEquals(l.getString(R.string.mes_need_login_send_order), toast());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        l.findViewById(R.id.checkOrderExternal).performClick();
        // Unticks collection and ticks the table order, so each send now asks for a table scan.
        l.findViewById(R.id.checkOrderInternal).performClick();
        // Text that is not a GUID fails, and so does a GUID of no known table. A cancelled scan
        // has its own message, and no order is written by any of these three.
        scan(l, Activity.RESULT_OK, "12345");
        assertEquals(l.getString(R.string.mes_there_error_reading_barcode), toast());
        scan(l, Activity.RESULT_OK, "55555555-0000-0000-0000-000000000009");
        assertEquals(l.getString(R.string.mes_there_error_reading_barcode), toast());
        scan(l, Activity.RESULT_CANCELED, null);
        assertEquals(l.getString(R.string.arb_barcode_cancel), toast());
        assertEquals(null, serverValue("SELECT ID FROM orders"));
        // Spaces around the table GUID are accepted. The order is stored with Global.nullGUID as
        // customer, the table's GUID and TypeBill 0.
        scan(l, Activity.RESULT_OK, " " + table + " ");
        idleUntil(l::isFinishing);
        assertEquals(Global.nullGUID + "|" + table + "|0", serverValue("SELECT CONCAT_WS('|', CustGUID, TableGUID, TypeBill) FROM orders"));
    }

    /** Taps send for a table order, which asks for a table scan, and returns the scanner's answer. */
    private static void scan(ListsActivity l, int result, String code) {
        // Each send in table mode starts the barcode scanner for a result. The given result code
        // and SCAN_RESULT text are fed back to the cart, and a null code returns no data at all.
        l.findViewById(R.id.butOrderSend).performClick();
        assertEquals(l.getString(R.string.mes_please_select_table), toast());
        Intent scanner = shadowOf(l).getNextStartedActivityForResult().intent;
        assertEquals(ArbBarcodeActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(l).receiveResult(scanner, result, code == null ? null : new Intent().putExtra("SCAN_RESULT", code));
    }

    /** The last invoice: its lines, delivery state from the server, refresh, PDF link. */
    @Test
    public void lastInvoiceShowsStateRefreshAndPdf() throws Exception {
        MainApp act = startSent();
        // The bill just sent. The statebill row inserted next gives it state 1 and day number 17.
        String bill = Setting.paymentBill;
        server("INSERT INTO statebill (BillGUID, State, NumberDay) VALUES ('" + bill + "', 1, '17')");
        // After a send, the cart icon opens the last invoice instead. It has no send area and no
        // reference.
        ListsActivity h = openCart(act);
        assertEquals(h.getString(R.string.last_invoice_sent), shown(h, R.id.textTitle));
        assertEquals("Apple\nkg\n$ 1.50\n$ 1.50\n1\n", texts(row(h, 0)));
        assertEquals(View.GONE, h.findViewById(R.id.layoutOrderSend).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.textReference).getVisibility());
        assertEquals(h.getString(R.string.receipt_request), shown(h, R.id.textStateDelivery));
        assertEquals(h.getString(R.string.order_no) + ": 17", shown(h, R.id.textNumberDelivery));
        // Without an attached bill, the PDF button reports that the invoice is not found.
        h.findViewById(R.id.linearFav).performClick();
        assertEquals(h.getString(R.string.mes_invoice_not_found), toast());
        // Once the bill is delivered with an attachment, the same tap opens a PDF address built
        // from the bill GUID in lower case.
        state(h, "State = 4, IsAttachBill = 1");
        assertEquals(h.getString(R.string.successfully_delivered), shown(h, R.id.textStateDelivery));
        h.findViewById(R.id.linearFav).performClick();
        assertEquals("http://vendor-a.example/shop/bills/" + bill.toLowerCase() + ".pdf", shadowOf(h).getNextStartedActivity().getDataString());
        h.finish();
    }

    /** Rule stateBill: cancelled (notes replace its text), steps lit up to the state, order number only when given. */
    @Test
    public void stateBillShowsEachState() throws Exception {
        MainApp act = startSent();
        // State -1 means a cancelled order. Step 02 shows the cancel icon and text, the steps
        // before it are lit, and no order number is shown even though NumberDay is 9.
        server("INSERT INTO statebill (BillGUID, State, NumberDay) VALUES ('" + Setting.paymentBill + "', -1, '9')");
        ListsActivity h = openCart(act);
        assertEquals(h.getString(R.string.cancelling_order), shown(h, R.id.textDelivery02));
        assertEquals(h.getString(R.string.request_canceled_administration), shown(h, R.id.textStateDelivery));
        assertEquals(View.GONE, h.findViewById(R.id.layoutNumberDelivery).getVisibility());
        assertEquals("[delivery_00_true, delivery_01_true, delivery_cancel, delivery_03_false, delivery_04_false]", steps(h));
        // Notes on a cancelled bill replace its state text.
        state(h, "Notes = 'Out of stock'");
        assertEquals("Out of stock", shown(h, R.id.textStateDelivery));
        // With state 0 and empty notes and number, only the first step is lit and no number is
        // shown.
        state(h, "State = 0, Notes = '', NumberDay = ''");
        assertEquals(h.getString(R.string.preparation), shown(h, R.id.textDelivery02));
        assertEquals(h.getString(R.string.pending_management_approval), shown(h, R.id.textStateDelivery));
        assertEquals(View.GONE, h.findViewById(R.id.layoutNumberDelivery).getVisibility());
        assertEquals("[delivery_00_true, delivery_01_false, delivery_02_false, delivery_03_false, delivery_04_false]", steps(h));
        // State 3 lights steps 00 to 03 and shows the order number 12.
        state(h, "State = 3, NumberDay = '12'");
        assertEquals(h.getString(R.string.request_under_processing_delivery), shown(h, R.id.textStateDelivery));
        assertEquals(View.VISIBLE, h.findViewById(R.id.layoutNumberDelivery).getVisibility());
        assertEquals("[delivery_00_true, delivery_01_true, delivery_02_true, delivery_03_true, delivery_04_false]", steps(h));
        // State 2 lights the steps up to 02, and the notes text replaces the standard state text.
        state(h, "State = 2, Notes = 'Packed'");
        assertEquals("Packed", shown(h, R.id.textStateDelivery));
        assertEquals("[delivery_00_true, delivery_01_true, delivery_02_true, delivery_03_false, delivery_04_false]", steps(h));
        h.finish();
    }

    /** Changes the bill's state on the server and taps refresh, which asks the server off the main thread. */
    private static void state(ListsActivity h, String set) throws Exception {
        // Updates every statebill row, and each of these tests inserts only one.
        server("UPDATE statebill SET " + set);
        String before = shown(h, R.id.textStateDelivery);
        h.findViewById(R.id.linearCart).performClick();
        // The text is still unchanged right after the tap, so the refresh answers later. The wait
        // below then relies on each update changing the shown text.
        assertEquals(before, shown(h, R.id.textStateDelivery));
        idleUntil(() -> !shown(h, R.id.textStateDelivery).equals(before));
    }

    private static String steps(ListsActivity h) {
        List<String> names = new ArrayList<>();
        // Collects the resource entry names of the five step icons in step order, such as
        // delivery_00_true.
        for (int id : new int[]{R.id.imageDelivery00, R.id.imageDelivery01, R.id.imageDelivery02, R.id.imageDelivery03, R.id.imageDelivery04})
            names.add(h.getResources().getResourceEntryName(resId(((ImageView) h.findViewById(id)).getDrawable())));
        return names.toString();
    }
}
