package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import shopserver.FileServer;

/** Base of the tests: an empty shop server and document root, the shared statics as at first load. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    static final String APP = System.getProperty("shop.app", "shop");
    static final File WEB = new File(System.getProperty("shop.web.root", "target/www"));
    private static final Class<?>[] STATICS = {Setting.class, TypeApp.class, Global.class, Sync.class, UpdateNetwork.class, AdapterCompany.class,
            GroupsActivity.class, RegisterActivity.class};
    private static Map<Field, Object> initial;

    @Before
    public void resetWorld() throws Exception {
        if (initial == null) {
            initial = new HashMap<>();
            for (Class<?> c : STATICS)
                for (Field f : c.getDeclaredFields())
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        initial.put(f, f.get(null));
                    }
        }
        for (Map.Entry<Field, Object> e : initial.entrySet()) e.getKey().set(null, e.getValue());
        TypeApp.typeCompany = new AppClass.TypeCompany();
        AppClass.TUserInfo fresh = new AppClass.TUserInfo();
        for (Field f : AppClass.TUserInfo.class.getFields())
            if (!Modifier.isStatic(f.getModifiers())) f.set(Global.userInfo, f.get(fresh));
        try (Connection c = db(); Statement st = c.createStatement()) {
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("SHOW TABLES")) {
                while (rs.next()) tables.add(rs.getString(1));
            }
            for (String t : tables) st.execute("DELETE FROM `" + t + "`");
        }
        deleteTree(WEB);
        FileServer.start();
    }

    static Connection db() throws Exception {
        return DriverManager.getConnection(System.getProperty("shop.db.url", "jdbc:mariadb://127.0.0.1:3306/")
                + System.getProperty("shop.db.name", "shop"), System.getProperty("shop.db.user", "shop"),
                System.getProperty("shop.db.password", "shop-pass"));
    }

    /** Runs statements on the shop server. */
    static void server(String... sql) throws Exception {
        try (Connection c = db(); Statement st = c.createStatement()) {
            for (String s : sql) st.execute(s);
        }
    }

    /** The first column of the first row of a query on the shop server, or null. */
    static String serverValue(String sql) throws Exception {
        try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Puts a file on the company's web server: path under the document root, e.g. "vendor-a.example/shop/images/x.jpg". */
    static void webFile(String path, byte[] data) throws Exception {
        File f = new File(WEB, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** Runs what the main thread has due, moving its clock, until cond holds. */
    static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts this run's app as its launcher does and waits until start-up and sync have finished. */
    static MainApp startApp() throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName("com.taldavik." + APP + ".Main");
        MainApp act = (MainApp) Robolectric.buildActivity(main).setup().get();
        idleUntil(() -> (act.isShowProgram && !act.isRunProgress)
                || act.findViewById(R.id.textReconnectMain).getVisibility() == View.VISIBLE);
        idle();
        return act;
    }

    /** The texts of the visible views under view, in order. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    /** The example company's rows: one group with two materials. */
    static void shopRows() throws Exception {
        server("INSERT INTO `groups` (GUID, Number, Name, LatinName, Ord) VALUES ('11111111-0000-0000-0000-000000000001', 1, 'Fruit', 'Fruit', 1)",
                "INSERT INTO mats (GUID, Number, Name, LatinName, GroupGUID, Price, Unity, Qty, Barcode, IsImage) VALUES "
                        + "('22222222-0000-0000-0000-000000000001', 1, 'Apple', 'Apple', '11111111-0000-0000-0000-000000000001', 1.5, 'kg', 40, '1001', 1),"
                        + "('22222222-0000-0000-0000-000000000002', 2, 'Orange', 'Orange', '11111111-0000-0000-0000-000000000001', 2.25, 'kg', 30, '1002', 1)");
    }

    /** Puts options rows on the shop server: key, value, key, value... */
    static void options(String... keyValues) throws Exception {
        for (int i = 0; i < keyValues.length; i += 2)
            server("INSERT INTO options (KeyName, Name) VALUES ('" + keyValues[i] + "', '" + keyValues[i + 1] + "')");
    }

    /** A blank PNG picture of size x size pixels. */
    static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** This run's app's Main class. */
    @SuppressWarnings("unchecked")
    static Class<? extends MainApp> main() throws Exception {
        return (Class<? extends MainApp>) Class.forName("com.taldavik." + APP + ".Main");
    }

    /** The activity that from started, checked to be cls, created as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return act;
    }

    /** The text of the latest toast. */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the TextView with that id under v. */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the activity's TextView with that id. */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The visible TextView under v whose text is text, or null. */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Clicks the nearest clickable view holding the visible text under root. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && !v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The drawable resource d was made from. */
    static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /** Opens the main screen's menu. */
    static PopupMenu menu(MainApp act) {
        act.findViewById(R.id.linearMenu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Opens the main screen's menu and taps its item with that title. */
    static void menu(MainApp act, int title) {
        pick(menu(act), act.getString(title));
    }

    /** Taps the popup menu's item with that title. */
    static void pick(PopupMenu m, String title) {
        for (int i = 0; i < m.getMenu().size(); i++)
            if (m.getMenu().getItem(i).getTitle().toString().equals(title)) {
                shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(i));
                return;
            }
        fail("no menu item " + title);
    }
}
