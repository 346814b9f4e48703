package com.taldavik.shoplibs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Drawing of the home slots: a picture cut to a circle with a coloured ring and an optional stamp.
 */
public class AppDraw {

    /**
     * Returns a square bitmap, as large as the picture's shorter side, or the picture itself when
     * drawing fails. stampId is a drawable id, or -1 for none.
     */
    public static Bitmap getCircleBitmap(Bitmap bmp, int color, int stampId){
        try{
            int size = Math.min(bmp.getWidth(), bmp.getHeight());
            Bitmap newBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBmp);

            // The picture's centre square fills the circle.
            Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2, (bmp.getHeight() - size) / 2, size, size);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(color);
            float stroke = Math.max(2f, size / 25f);
            ring.setStrokeWidth(stroke);
            canvas.drawCircle(radius, radius, radius - stroke / 2, ring);

            if(stampId != -1){
                Bitmap stamp = BitmapFactory.decodeResource(Global.act.getResources(), stampId);
                if(stamp != null){
                    canvas.drawBitmap(stamp, null, new Rect(0, 0, size, size), null);
                }
            }
            return newBmp;
        }
        catch(Exception ex){
            Global.addError("Error001", ex);
            return bmp;
        }
    }
}
