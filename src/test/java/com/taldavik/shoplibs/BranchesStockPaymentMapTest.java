/*
 * Robolectric tests that drive whole shop screens against rows written to a test server: the
 * branches list, the favourite toggle on an item, sizes and colours limited to stock, checkout
 * through an online payment screen, and the map screen. Each test seeds server rows and options
 * through ShopTest helpers, starts the main app and taps through the UI. It then checks both the
 * views and the rows stored locally or on the server. The private helpers find views by text or
 * id, and one of them reaches into the map fragment by reflection to get the callback it holds.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Branches, favourite state, sizes and colours in stock, online payment, map screen. */
public class BranchesStockPaymentMapTest extends ShopTest {

    /**
     * The Apple material's GUID. The favourite test marks it, and the payment test finds its order
     * line by it.
     */
    static final String APPLE = "22222222-0000-0000-0000-000000000001";

    /** An active branch on the server is synced, listed with its picture, and tapping it shows its details. */
    @Test
    public void branchesScreenListsServerBranchWithDetails() throws Exception {
        // Seeds two branches. The first leaves IsActive at the table default and has an address,
        // phone, coordinates and a picture flag. The second is marked inactive and must be dropped
        // from the list, which is why the count below is one.
        server("INSERT INTO branches (GUID, Number, Name, LatinName, Address, Phone, Latitude, Longitude, IsImage) VALUES "
                        + "('33333333-0000-0000-0000-000000000001', 1, 'Downtown', 'Downtown', 'Main St 5', '555-1', 24.5, 46.7, 1)",
                "INSERT INTO branches (GUID, Number, Name, LatinName, IsActive) VALUES ('33333333-0000-0000-0000-000000000002', 2, 'Closed', 'Closed', 0)");
        // Serves the first branch's picture, named by its GUID, so that the row's image ends up as
        // a BitmapDrawable.
        webFile("vendor-a.example/shop/images/33333333-0000-0000-0000-000000000001.jpg", png(4));
        // The branches item is added to the main menu only when this flag is set.
        TypeApp.typeCompany.isBranches = true;
        MainApp main = startApp();
        menu(main, R.string.branches);
        Branches act = next(main, Branches.class);
        assertEquals(main.getString(R.string.branches), text(act, R.id.textTitle));
        ListView list = act.findViewById(R.id.listBranches);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Downtown", text(row, R.id.textName));
        assertTrue(((ImageView) row.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        // Tapping the row opens a details dialog. All of its texts are gathered from the dialog's
        // root view.
        list.performItemClick(row, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = texts(dialog.findViewById(R.id.textName).getRootView());
        assertTrue(shown, shown.contains("Main St 5") && shown.contains("555-1"));
        // The seeded branch has no email, so the email label must not be shown either.
        assertFalse(shown, shown.contains(main.getString(R.string.email)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearMaps).getVisibility());
    }

    /** An item already in the favourites opens as favourite; one tap removes it. */
    @Test
    public void favouriteItemOpensAsFavouriteAndOneTapRemovesIt() throws Exception {
        shopRows();
        MainApp main = startApp();
        // Marks Apple as a favourite after start-up, so the wishlist that opens next contains it.
        Global.SetFAV(APPLE);
        main.findViewById(R.id.layoutPartWishlist).performClick();
        idle();
        click(main.findViewById(R.id.listWishlist), "Apple");
        InfoActivity info = next(main, InfoActivity.class);
        ImageView fav = info.findViewById(R.id.imageFav);
        assertEquals(R.drawable.fav_title_pressed, resId(fav.getDrawable()));
        fav.performClick();
        // One tap deletes the only Fav row and switches the icon back to the default drawable.
        assertEquals(0, Global.con.getCount("Fav", ""));
        assertEquals(R.drawable.fav_title_default, resId(fav.getDrawable()));
    }

    /** With stock hiding on, only the sizes and the colours that have stock are listed. */
    @Test
    public void stockHidingListsOnlySizesAndColoursInStock() throws Exception {
        String shirt = "22222222-0000-0000-0000-000000000003";
        // Both options are on: items use size and colour properties, and sizes without stock are
        // hidden.
        options("isUseMaterialPropertiesShop", "true", "isSizeStoreHideShop", "true");
        // The shirt has sizes S, M and L and colours Red and Blue. Inventory holds M/Blue with 3
        // and L/Red with 0, and S has no row at all. Only M and Blue remain, so a zero quantity
        // counts as out of stock just as a missing row does.
        server("INSERT INTO `groups` (GUID, Number, Name, LatinName) VALUES ('11111111-0000-0000-0000-000000000001', 1, 'Wear', 'Wear')",
                "INSERT INTO mats (GUID, Number, Name, LatinName, GroupGUID, Price, Qty, SizeGUID, ColorGUID, IsSizeProperties, IsColorProperties, IsImage) VALUES "
                        + "('" + shirt + "', 1, 'Shirt', 'Shirt', '11111111-0000-0000-0000-000000000001', 9, 5, '55555555-0000-0000-0000-000000000001', '55555555-0000-0000-0000-000000000002', 1, 1, 1)",
                "INSERT INTO property (GUID, Number, Name, LatinName) VALUES ('55555555-0000-0000-0000-000000000001', 1, 'Size', 'Size'), ('55555555-0000-0000-0000-000000000002', 2, 'Colour', 'Colour')",
                "INSERT INTO propertyitems (GUID, Number, Name, LatinName, ParentGUID) VALUES "
                        + "('56000000-0000-0000-0000-000000000001', 1, 'S', 'S', '55555555-0000-0000-0000-000000000001'),"
                        + "('56000000-0000-0000-0000-000000000002', 2, 'M', 'M', '55555555-0000-0000-0000-000000000001'),"
                        + "('56000000-0000-0000-0000-000000000003', 3, 'L', 'L', '55555555-0000-0000-0000-000000000001'),"
                        + "('56000000-0000-0000-0000-000000000004', 4, 'Red', 'Red', '55555555-0000-0000-0000-000000000002'),"
                        + "('56000000-0000-0000-0000-000000000005', 5, 'Blue', 'Blue', '55555555-0000-0000-0000-000000000002')",
                "INSERT INTO propertiesinventory (GUID, MaterialGUID, Size, Color, Qty) VALUES "
                        + "('57000000-0000-0000-0000-000000000001', '" + shirt + "', 'M', 'Blue', 3),"
                        + "('57000000-0000-0000-0000-000000000002', '" + shirt + "', 'L', 'Red', 0)");
        MainApp main = startApp();
        click(main.findViewById(R.id.include_main_home), "Shirt");
        InfoActivity info = next(main, InfoActivity.class);
        assertEquals("[M]", names(info.findViewById(R.id.recyclerSize)).toString());
        assertEquals("[Blue]", names(info.findViewById(R.id.recyclerColor)).toString());
    }

    /** Checkout through the cart answers unpaid and sends nothing; a paid result records payment (items + shipping - discount) and order. */
    @Test
    public void checkoutUnpaidSendsNothingAndPaidRecordsPaymentAndOrder() throws Exception {
        shopRows();
        String cust = "44444444-0000-0000-0000-000000000001";
        server("INSERT INTO customers (GUID, Name, LatinName, Email) VALUES ('" + cust + "', 'Sam', 'Sam', 'sam@example.com')");
        Setting.customerGUID = cust;
        // Shipping is 4.5 and the discount is 10 percent from a total of 1. One Apple at 1.50
        // passes that threshold: 1.50 + 4.50 - 0.15 = 5.85, which is the amount the payment screen
        // must receive.
        options("shippingAmountShop", "4.5", "defDiscShop", "10", "miniDiscShop", "1");
        MainApp main = startApp();
        // This is set after the app starts, and the test then checks that the value reaches the
        // payment intent.
        TypeApp.typeCompany.paypalClientID = "sandbox-client";
        clickPrice(main.findViewById(R.id.include_main_home), "Apple");
        main.findViewById(R.id.linearCart).performClick();
        ListsActivity lists = next(main, ListsActivity.class);
        lists.findViewById(R.id.butCheckout).performClick();
        Intent pay = shadowOf(lists).getNextStartedActivity();
        assertEquals(paypal.PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(5.85, pay.getDoubleExtra("paymentAmount", 0), 1e-9);
        assertEquals("sandbox-client", pay.getStringExtra("paypalClientID"));
        // Runs the payment screen itself and backs out of it, then hands that screen's own result
        // back to the cart.
        Activity payAct = Robolectric.buildActivity(paypal.PaymentActivity.class, pay).setup().get();
        payAct.onBackPressed();
        shadowOf(lists).receiveResult(pay, shadowOf(payAct).getResultCode(), shadowOf(payAct).getResultIntent());
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payAct).getResultCode());
        // A cancelled payment writes no payment row and no order, and the single cart line stays
        // in place.
        assertEquals("0", serverValue("SELECT COUNT(*) FROM payments"));
        assertEquals("0", serverValue("SELECT COUNT(*) FROM orders"));
        assertEquals(1, Global.con.getCount("ShopItems", ""));

        // Now a successful result with a payment id arrives. The cart finishes, its lines are
        // cleared and the amount is kept as text in Setting.
        shadowOf(lists).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("paymentId", "PAY-1"));
        idleUntil(lists::isFinishing);
        assertEquals(0, Global.con.getCount("ShopItems", ""));
        assertEquals("5.85", Setting.paymentAmount);
        // The payment row is found by customer, amount and the cart's bill reference. Its BillGUID
        // then leads to the order.
        String bill = serverValue("SELECT BillGUID FROM payments WHERE CustGUID = '" + cust + "' AND Money = 5.85 AND Reference = '" + lists.referenceBill + "'");
        assertNotNull(bill);
        // The order's pay type, table GUID and enabled flag are checked together, joined by
        // spaces.
        assertEquals("2 00000000-0000-0000-0000-000000000000 1", serverValue("SELECT CONCAT(PayType, ' ', TableGUID, ' ', IsEnable) FROM orders WHERE BillGUID = '" + bill + "'"));
        // One Apple at 1.50 gives a quantity times price of 1.5.
        assertEquals("1.5", serverValue("SELECT Qty * Price FROM orderitems WHERE MatGUID = '" + APPLE + "'"));
    }

    /** The map screen opens with its title, asks for the map, and marks the place and the current position. */
    @Test
    public void mapScreenShowsTitleAndMarksPlaceOnceMapArrives() throws Exception {
        MainApp main = startApp();
        // Location permission and a last known position of 25, 55 let the screen add a marker for
        // the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0);
        here.setLongitude(55.0);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Opens the map screen for a place named Downtown at 24.5, 46.7.
        AppMaps.ViewMaps(main, "Downtown", 24.5, 46.7);
        AppMaps maps = next(main, AppMaps.class);
        assertEquals("Downtown", text(maps, R.id.textTitle));
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        // The test takes the callback the fragment is holding and calls it directly with a map
        // built on a proxy.
        OnMapReadyCallback callback = mapCallback(fragment);
        List<MarkerOptions> markers = new ArrayList<>();
        // The proxy answers every delegate call with null and records the options passed to each
        // addMarker call.
        callback.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IGoogleMapDelegate.class},
                (p, m, a) -> {
                    if (m.getName().equals("addMarker")) markers.add((MarkerOptions) a[0]);
                    return null;
                })));
        // There are two markers: first the device position at latitude 25.0, then the place,
        // titled Branch, at longitude 46.7.
        assertEquals(2, markers.size());
        assertEquals(25.0, markers.get(0).getPosition().latitude, 0);
        assertEquals("Branch", markers.get(1).getTitle());
        assertEquals(46.7, markers.get(1).getPosition().longitude, 0);
    }

    /** Taps the price of the material cell whose name is text. */
    private static void clickPrice(View root, String text) {
        // Starts at the view that shows the name and climbs through its parents until one contains
        // a textPrice, which is the item's cell.
        View v = find(root, text);
        while (v.findViewById(R.id.textPrice) == null) v = (View) v.getParent();
        v.findViewById(R.id.textPrice).performClick();
    }

    /**
     * Reads the names of the rows the RecyclerView currently has as children, in child order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.textName));
        return names;
    }

    /** The map callback the fragment holds until Google Play services deliver a map. */
    private static OnMapReadyCallback mapCallback(SupportMapFragment fragment) throws Exception {
        // Searches two levels by reflection: each declared field of SupportMapFragment, then each
        // declared field of the object found there. It returns the first OnMapReadyCallback found
        // inside any List field, or null if none is found.
        for (Field f : SupportMapFragment.class.getDeclaredFields()) {
            f.setAccessible(true);
            Object helper = f.get(fragment);
            if (helper != null)
                for (Field g : helper.getClass().getDeclaredFields()) {
                    g.setAccessible(true);
                    // The field is read twice. The first read only checks that it is a List.
                    if (g.get(helper) instanceof List)
                        for (Object o : (List<?>) g.get(helper)) if (o instanceof OnMapReadyCallback) return (OnMapReadyCallback) o;
                }
        }
        return null;
    }
}
