// Stand-in for the maker's arb.mhm library: the Spinner its screens use (QtySpinner, RegionsSpinner).
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ArbCompatSpinner extends Spinner {

    public ArbCompatSpinner(Context context) {
        super(context);
    }

    public ArbCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
