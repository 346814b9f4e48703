// Stand-in for the maker's arb.mhm library: the Button its screens use (CartButton).
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ArbCompatButton extends Button {

    public ArbCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
