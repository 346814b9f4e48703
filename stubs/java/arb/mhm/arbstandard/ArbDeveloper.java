// Stand-in for the maker's arb.mhm library: developer mode (the device's developer options).
package arb.mhm.arbstandard;

import android.content.Context;
import android.provider.Settings;

public class ArbDeveloper {

    /** Developer mode: the message log can be shown and test data filled in. */
    public static boolean isApp = false;

    public static void reloadDeveloperOption(Context context) {
        isApp = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }
}
