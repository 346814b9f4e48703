// Stand-in for the maker's SQL library (arb.mhm.arbsqlserver), written from the project's calls: a compiled insert on the local SQLite database.
package arb.mhm.arbsqlserver;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ArbDbStatement {
    private final SQLiteStatement st;

    ArbDbStatement(SQLiteStatement st) {
        this.st = st;
    }

    public void bindStr(int index, String value) {
        if (value == null) st.bindNull(index);
        else st.bindString(index, value);
    }

    public void bindGuid(int index, String value) {
        st.bindString(index, value == null || value.isEmpty() ? ArbDbCursor.NULL_GUID : value);
    }

    public void bindInt(int index, int value) {
        st.bindLong(index, value);
    }

    public void bindColor(int index, int value) {
        st.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        st.bindDouble(index, value);
    }

    public void bindBool(int index, boolean value) {
        st.bindLong(index, value ? 1 : 0);
    }

    public void bindBitmap(int index, Bitmap value) {
        if (value == null) {
            st.bindNull(index);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.compress(Bitmap.CompressFormat.PNG, 100, out);
        st.bindBlob(index, out.toByteArray());
    }

    public long executeInsert() {
        try {
            return st.executeInsert();
        } finally {
            st.close();
        }
    }
}
