// Stand-in for the maker's arb.mhm library: the WebView of the web page screen (layout page).
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ArbWebView extends WebView {

    public ArbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
