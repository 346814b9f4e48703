// Stand-in for the maker's arb.mhm library: system settings and the app version.
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;

public class ArbSystem {

    /** Allows network access on the main thread, where the start-up opens the server connection. */
    public static void enableWeb4() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ArbGlobal.addError("getVersionName", e);
            return "";
        }
    }
}
