// Stand-in for the maker's arb.mhm library: the device identifier.
package arb.mhm.arbstandard;

import android.content.Context;
import android.provider.Settings;

public class ArbSecurity {

    /** The device's ANDROID_ID (apps may no longer read the IMEI), "" when there is none. */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
