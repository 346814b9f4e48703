// Stand-in for the maker's arb.mhm library: a dot-matrix LCD banner. The text is drawn rowCount dots
// high, lit dots in lightOn on a lightOff background, and moves one dot every timeMove ms while running
// (to the right when isRight, else to the left), entering and leaving the screen in a loop.
package arb.mhm.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ArbViewLCD extends View {

    public String text = "";
    public int timeMove = 50, rowCount = 16, lightOn = Color.RED, lightOff = Color.BLACK;
    public boolean running, isRight;

    private int[] dots;     // the text rendered rowCount pixels high, row by row
    private int textWidth, offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            offset++;
            invalidate();
            postDelayed(this, timeMove);
        }
    };

    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Renders the current text again and starts it from the edge. */
    public void restart() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(rowCount);
        textWidth = Math.max(1, (int) Math.ceil(p.measureText(text)));
        Bitmap bmp = Bitmap.createBitmap(textWidth, rowCount, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawText(text, 0, rowCount - p.descent(), p);
        dots = new int[textWidth * rowCount];
        bmp.getPixels(dots, 0, textWidth, 0, 0, textWidth, rowCount);
        bmp.recycle();
        offset = 0;
        resume();
    }

    public void pause() {
        removeCallbacks(move);
    }

    public void resume() {
        removeCallbacks(move);
        if (running) postDelayed(move, timeMove);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(lightOff);
        if (dots == null || getHeight() == 0) return;
        float size = getHeight() / (float) rowCount;
        int columns = (int) Math.ceil(getWidth() / size);
        int pos = offset % (textWidth + columns);
        // screen column of the text's first column
        int start = isRight ? pos - textWidth : columns - pos;
        paint.setColor(lightOn);
        for (int x = 0; x < columns; x++) {
            int tx = x - start;
            if (tx < 0 || tx >= textWidth) continue;
            for (int y = 0; y < rowCount; y++) {
                if (Color.alpha(dots[y * textWidth + tx]) > 96) {
                    canvas.drawCircle((x + 0.5f) * size, (y + 0.5f) * size, size * 0.4f, paint);
                }
            }
        }
    }
}
