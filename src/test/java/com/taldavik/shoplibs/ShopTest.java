package com.taldavik.shoplibs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
}
