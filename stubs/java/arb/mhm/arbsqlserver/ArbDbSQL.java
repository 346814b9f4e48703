// Stand-in for the maker's SQL library (arb.mhm.arbsqlserver), written from the project's calls:
// a local SQLite database, or the shop server's MariaDB through JDBC (settings shop.db.url, shop.db.name, shop.db.user, shop.db.password).
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ArbDbSQL {
    // The server's options row (KeyName) holding the lowest app version code it accepts.
    static final String VERSION_KEY = "versionLowShop";

    private final Context context;
    private final String dbName;
    private final ArbSQLClass.TConnection conData;
    private SQLiteDatabase db;
    private Connection jdbc;

    public ArbDbSQL(Context context, String dbName, boolean isShowError) {
        this.context = context;
        this.dbName = dbName;
        this.conData = null;
    }

    public ArbDbSQL(Context context, ArbSQLClass.TConnection conData, boolean isShowError) {
        this.context = context;
        this.dbName = null;
        this.conData = conData;
    }

    public boolean open() {
        try {
            if (conData == null) {
                db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            } else {
                String name = conData.database == null || conData.database.isEmpty()
                        ? System.getProperty("shop.db.name", "shop") : conData.database;
                String url = System.getProperty("shop.db.url", "jdbc:mariadb://127.0.0.1:3306/") + name
                        + (conData.isStartSSL ? "?sslMode=trust" : "");
                jdbc = DriverManager.getConnection(url, System.getProperty("shop.db.user", "shop"),
                        System.getProperty("shop.db.password", "shop-pass"));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private ArbDbCursor query(String sql, String... args) {
        if (db != null) return new ArbDbCursor(db.rawQuery(sql, args));
        try (PreparedStatement st = jdbc.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setString(i + 1, args[i]);
            return new ArbDbCursor(st.executeQuery());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private void exec(String sql, Object... args) {
        if (db != null) {
            db.execSQL(sql, args);
            return;
        }
        try (PreparedStatement st = jdbc.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // First column of the first row, or null when there is no row.
    private Object first(String sql, String... args) {
        ArbDbCursor c = query(sql, args);
        return c.isAfterLast() ? null : c.get(0);
    }

    private static String select(String expr, String table, String where) {
        return "select " + expr + " from " + table
                + (where == null || where.trim().isEmpty() ? "" : " where " + where) + " limit 1";
    }

    public ArbDbCursor rawQuery(String sql) {
        return query(sql);
    }

    public void execute(String sql) {
        exec(sql);
    }

    public void execSQL(String sql) {
        exec(sql);
    }

    public ArbDbStatement compileStatement(String sql) {
        if (db == null) throw new UnsupportedOperationException("compileStatement: local database only");
        return new ArbDbStatement(db.compileStatement(sql));
    }

    public boolean checkOptionsExists() {
        try {
            query("select 1 from Options limit 1");
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void executeFile(int rawId, ArbSQLClass.ConvertFile convert) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";"))
                if (!sql.trim().isEmpty()) exec(sql);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getCount(String table, String where) {
        return (int) ArbDbCursor.toLong(first(select("count(*)", table, where)));
    }

    public int getValueMax(String table, String field, String where) {
        return (int) ArbDbCursor.toLong(first(select("max(" + field + ")", table, where)));
    }

    public String getValueStr(String table, String field, String where, String deff) {
        Object v = first(select(field, table, where));
        return v == null ? deff : ArbDbCursor.toStr(v);
    }

    public int getValueInt(String table, String field, String where, int deff) {
        Object v = first(select(field, table, where));
        return v == null ? deff : (int) ArbDbCursor.toLong(v);
    }

    public double getValueDouble(String table, String field, String where, double deff) {
        Object v = first(select(field, table, where));
        return v == null ? deff : ArbDbCursor.toDouble(v);
    }

    public boolean getValueBool(String table, String field, String where, boolean deff) {
        Object v = first(select(field, table, where));
        return v == null ? deff : ArbDbCursor.toBool(v);
    }

    public String getValueGuid(String table, String field, String where) {
        return ArbDbCursor.toGuid(first(select(field, table, where)));
    }

    public String getValueSQL(String sql, String field, String deff) {
        ArbDbCursor c = query(sql);
        Object v = c.isAfterLast() ? null : c.get(field);
        return v == null ? deff : ArbDbCursor.toStr(v);
    }

    public double getDoubleSQL(String sql, String field, double deff) {
        ArbDbCursor c = query(sql);
        Object v = c.isAfterLast() ? null : c.get(field);
        return v == null ? deff : ArbDbCursor.toDouble(v);
    }

    public int getVersion() {
        try {
            return (int) ArbDbCursor.toLong(first("select Name from options where KeyName = ?", VERSION_KEY));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // Marks IsImage of each row by whether <shop.web.root>/images/<GUID>.<any extension> exists;
    // with isAll rows without a picture are cleared too.
    public void updateImages(String table, boolean isAll) {
        try {
            Set<String> names = new HashSet<>();
            File[] files = new File(System.getProperty("shop.web.root", "target/www"), conData.server + "/images").listFiles();
            if (files != null)
                for (File f : files) names.add(f.getName().split("\\.", 2)[0].toLowerCase(Locale.ROOT));
            ArbDbCursor c = query("select GUID, IsImage from `" + table + "`");
            for (; !c.isAfterLast(); c.moveToNext()) {
                String guid = c.getStr("GUID");
                boolean has = names.contains(guid.toLowerCase(Locale.ROOT));
                if ((has || isAll) && has != c.getBool("IsImage"))
                    exec("update `" + table + "` set IsImage = ? where GUID = ?", has ? 1 : 0, guid);
            }
        } catch (RuntimeException e) {
        }
    }
}
