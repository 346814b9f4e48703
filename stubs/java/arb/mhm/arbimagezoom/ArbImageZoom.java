// Stand-in for the maker's arb.mhm image zoom: a dialog showing the picture as large as the
// screen allows; a tap closes it.
package arb.mhm.arbimagezoom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Window;
import android.widget.ImageView;

public class ArbImageZoom {

    public void Execute(Activity act, Bitmap bitmap) {
        final Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(act);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        dialog.show();
    }
}
