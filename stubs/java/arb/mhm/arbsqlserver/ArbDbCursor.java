// Stand-in for the maker's SQL library (arb.mhm.arbsqlserver), written from the project's calls: a query result held in memory.
package arb.mhm.arbsqlserver;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ArbDbCursor {
    static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";

    private final Map<String, Integer> columns = new HashMap<>();
    private final List<Object[]> rows = new ArrayList<>();
    private int pos = 0;

    // Values are kept as String, byte[] (blobs) or null.
    ArbDbCursor(Cursor c) {
        try {
            for (int i = 0; i < c.getColumnCount(); i++)
                columns.putIfAbsent(c.getColumnName(i).toLowerCase(Locale.ROOT), i);
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = c.getType(i) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(i) : c.getString(i);
                rows.add(row);
            }
        } finally {
            c.close();
        }
    }

    ArbDbCursor(ResultSet rs) throws SQLException {
        try {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            boolean[] blob = new boolean[n];
            for (int i = 0; i < n; i++) {
                columns.putIfAbsent(md.getColumnLabel(i + 1).toLowerCase(Locale.ROOT), i);
                int t = md.getColumnType(i + 1);
                blob[i] = t == Types.BLOB || t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY;
            }
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++)
                    row[i] = blob[i] ? rs.getBytes(i + 1) : rs.getString(i + 1);
                rows.add(row);
            }
        } finally {
            rs.close();
        }
    }

    public int getColumnIndex(String name) {
        Integer i = columns.get(name.toLowerCase(Locale.ROOT));
        return i == null ? -1 : i;
    }

    Object get(int index) {
        if (isAfterLast()) throw new IllegalStateException("cursor has no current row");
        Object[] row = rows.get(pos);
        if (index < 0 || index >= row.length) throw new IllegalArgumentException("no column " + index);
        return row[index];
    }

    Object get(String name) {
        int i = getColumnIndex(name);
        if (i < 0) throw new IllegalArgumentException("no column " + name);
        return get(i);
    }

    static long toLong(Object v) {
        if (!(v instanceof String)) return 0;
        String s = ((String) v).trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) toDouble(v);
        }
    }

    static double toDouble(Object v) {
        if (!(v instanceof String)) return 0;
        try {
            return Double.parseDouble(((String) v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean toBool(Object v) {
        return v instanceof String && (((String) v).trim().equalsIgnoreCase("true") || toDouble(v) != 0);
    }

    static String toStr(Object v) {
        return v == null ? "" : v instanceof byte[] ? new String((byte[]) v) : (String) v;
    }

    static String toGuid(Object v) {
        String s = toStr(v);
        return s.isEmpty() ? NULL_GUID : s;
    }

    public String getStr(String name) {
        return toStr(get(name));
    }

    public String getStr(int index) {
        return toStr(get(index));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public double getDouble(String name) {
        return toDouble(get(name));
    }

    public boolean getBool(String name) {
        return toBool(get(name));
    }

    public String getGuid(String name) {
        return toGuid(get(name));
    }

    public int getColor(String name) {
        return (int) toLong(get(name));
    }

    public Bitmap getBitmap(String name) {
        Object v = get(name);
        return v instanceof byte[] ? BitmapFactory.decodeByteArray((byte[]) v, 0, ((byte[]) v).length) : null;
    }

    public int getCountRow() {
        return rows.size();
    }

    public boolean moveToFirst() {
        pos = 0;
        return !rows.isEmpty();
    }

    public boolean moveToNext() {
        if (pos < rows.size()) pos++;
        return pos < rows.size();
    }

    public boolean isAfterLast() {
        return pos >= rows.size();
    }

    public void close() {
        rows.clear();
    }
}
