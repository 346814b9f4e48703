// Stand-in for the maker's arb.mhm library: saving pictures in the app's files folder.
package arb.mhm.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ArbImage {

    /** Writes the bitmap to <files dir>/<name><type>, as PNG when type is ".png", else as JPEG. */
    public static void saveBitmapSystem(Context context, Bitmap bitmap, String name, String type) throws IOException {
        Bitmap.CompressFormat format = type.equalsIgnoreCase(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name + type))) {
            bitmap.compress(format, 90, out);
        }
    }
}
