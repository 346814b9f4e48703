// Stand-in for the maker's arb.mhm library (not served by any registry): shared state, message log
// and small helpers that the project's Global inherits; written from the project's calls.
package arb.mhm.arbstandard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import arb.mhm.arbsqlserver.ArbDbSQL;

public class ArbGlobal {

    public static ArbDbSQL con;
    // the message log, shown by ArbCompatActivity.show_mes_dialog and the developer part of Setting
    public static String messageMain = "";

    public static synchronized void addMes(String mes) {
        Log.i("ArbGlobal", mes);
        messageMain += mes + "\n";
    }

    public static void addError(String code, Exception e) {
        Log.w("ArbGlobal", code, e);
        addMes(code + ": " + e);
    }

    public static void showMes(Activity act, int strID) {
        showMes(act, act.getString(strID));
    }

    public static void showMes(final Activity act, final String mes) {
        act.runOnUiThread(() -> Toast.makeText(act, mes, Toast.LENGTH_LONG).show());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            addError("getVersionCode", e);
            return 0;
        }
    }

    // US digits whatever the device language; milliseconds keep rows stored in the same second in order
    public static String getDateTimeNowUS() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static void sleepThread(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // makes text safe inside an SQL string literal; restoreCurrect undoes it
    public static String currectString(String text) {
        return text.replace("'", "''");
    }

    public static String restoreCurrect(String text) {
        return text.replace("''", "'");
    }
}
