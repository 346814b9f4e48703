// Stand-in for the maker's arb.mhm library: resource look-up by name.
package arb.mhm.arbstandard;

import android.content.Context;

public class ArbFile {

    /** The id of the drawable with this name, or -1 when the app has none. */
    public static int getDrawableID(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? -1 : id;
    }
}
