// Stand-in for the maker's arb.mhm library: the base Activity of its screens.
package arb.mhm.arbactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbCompatActivity extends Activity {

    /** Long click: in developer mode (ArbDeveloper.isApp) shows the message log in a dialog. */
    public static class show_mes_dialog implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            if (!ArbDeveloper.isApp) return false;
            TextView text = new TextView(view.getContext());
            text.setText(ArbGlobal.messageMain);
            text.setTextIsSelectable(true);
            ScrollView scroll = new ScrollView(view.getContext());
            scroll.addView(text);
            new AlertDialog.Builder(view.getContext()).setView(scroll)
                    .setPositiveButton(android.R.string.ok, null).show();
            return true;
        }
    }
}
