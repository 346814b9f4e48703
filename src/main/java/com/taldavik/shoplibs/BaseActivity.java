/*
 * Base activity for shared screen behaviour: onCreate keeps the screen on when
 * Setting.isKeepScreen is set and isMainApp is false, and onResume redraws the cart icon in the
 * title bar. The icon shows a badge with the summed ShopItems quantity, or a history icon when the
 * cart is empty but past items exist, and tapping it opens ListsActivity. isRunProgress, set by
 * showProgress and cleared by hideProgress, makes that tap do nothing while work runs.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbBaseActivity;

public class BaseActivity extends ArbBaseActivity {

    /**
     * When true, onCreate does not add the keep-screen-on flag.
     */
    public boolean isMainApp = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            if(Setting.isKeepScreen && !isMainApp){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        catch (Exception ex) {
            Global.addError("Error108", ex);
        }
    }

    /**
     * Acts only in multi-shop mode, recolouring the title bar with the company's colorLCD.
     */
    public void reloadStyleTitle(){
        if(!TypeApp.isMultiShop) return;
        try{
            LinearLayout ln = findViewById(R.id.layoutTitle);
            ln.setBackgroundColor(TypeApp.typeCompany.colorLCD);
            Global.addMes("reloadStyle");
        }
        catch (Exception ex) {
            Global.addError("Error073", ex);
        }
    }

    public void reloadCart(){

        try{
            // Does nothing unless isShowProgram is true.
            if(!isShowProgram) return;
            LinearLayout ln = findViewById(R.id.linearCart);
            ln.setOnClickListener(new cart_click());
            ln.setVisibility(View.VISIBLE);
            ImageView iv = findViewById(R.id.imageCart);

            // An empty cart with past items shows the last_title icon instead of a count badge.
            if(Global.con.getCount("ShopItems", "") == 0 && Global.con.getCount("HistoryItems", "") > 0){
                iv.setImageResource(R.drawable.last_title);
                return;
            }

            Bitmap bmpTitle = BitmapFactory.decodeResource(getResources(), R.drawable.cart_title_default);
            Bitmap bmpBack = BitmapFactory.decodeResource(getResources(), R.drawable.cart_title_back);

            // The default cart image is drawn full size, then the top-left quarter of
            // cart_title_back goes into its top-right quarter with the count centred on it.
            Bitmap newBmp = Bitmap.createBitmap(bmpTitle.getWidth(), bmpTitle.getHeight(), Bitmap.Config.ARGB_8888);

            Rect srcRec = new Rect(0, 0, bmpTitle.getWidth(), bmpTitle.getHeight());
            Canvas cvsHead = new Canvas(newBmp);
            cvsHead.drawBitmap(bmpTitle, null, srcRec,null);


            // For a 200x100 icon, dstRect becomes (100,0,200,50) and srcRec becomes (0,0,100,50).
            Rect dstRect = new Rect(srcRec);
            dstRect.left = srcRec.right / 2;
            dstRect.bottom = srcRec.bottom / 2;

            srcRec.right /= 2;
            srcRec.bottom /= 2;

            // The sum is truncated for display, so 2.7 shows as "2"; 0.0 is the default value.
            double qty = Global.con.getDoubleSQL("select Sum(Qty) as Qty from ShopItems", "Qty", 0.0);

            cvsHead.drawBitmap(bmpBack, srcRec, dstRect, null);
            rectTextRight(cvsHead, dstRect, Integer.toString((int)qty));

            iv.setImageBitmap(newBmp);
        }
        catch(Exception ex){
            Global.addError("Error026", ex);
        }
    }

    public class cart_click implements View.OnClickListener{
        @Override public void onClick(View view){
            try{
                if(isRunProgress) return;
                Intent newActivity = new Intent(BaseActivity.this, ListsActivity.class);
                newActivity.putExtra("isLastBill", false);
                startActivity(newActivity);
            }
            catch(Exception ex){
                Global.addError("Error024", ex);
            }
        }
    }

    /**
     * Centres text horizontally and places the baseline 0.4 of the text height below the centre;
     * e.g. centerY 25 and height 70 give a baseline at 53.
     */
    public void rectTextRight(Canvas canvas, Rect rect, String text){
        try{
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(getFontSize());
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float textY = rect.centerY() + (bounds.height() * textBaselineFactor);

            bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            canvas.drawText(text, rect.left + rect.width()/2, textY, paint);
        }
        catch(Exception ex){
            Global.addError("Error050", ex);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        try{
            reloadCart();
        }
        catch(Exception ex){
            Global.addError("Error050", ex);
        }
    }

    public void setStyleButton(View view){
        Global.setStyleButton(view);
    }

    public void setStyleButton(View view, int color){
        Global.setStyleButton(view, color);
    }

    /**
     * Fixed badge text size in pixels.
     */
    public int getFontSize(){
        return 100;
    }

    public final float textBaselineFactor = 0.4F;

    public boolean isRunProgress = false;

    public void showProgress(int id){
        isRunProgress = true;
    }

    public void hideProgress(){
        isRunProgress = false;
    }

    /**
     * Hides idView and shows the shared include_progress panel with the given string resource.
     */
    public void showProgress(int idView, int idText){
        try{
            isRunProgress = true;
            TextView tx = findViewById(R.id.textProgress);
            tx.setText(idText);

            findViewById(idView).setVisibility(View.GONE);
            findViewById(R.id.include_progress).setVisibility(View.VISIBLE);
        }
        catch(Exception ex){
            Global.addError("Error019", ex);
        }
    }

    /**
     * Clears the flag at once but swaps the views back on the UI thread, so it can be called from
     * a worker thread.
     */
    public void hideProgress(final int idView){
        isRunProgress = false;
        runOnUiThread(new Runnable(){
            @Override public void run(){
                try{
                    findViewById(idView).setVisibility(View.VISIBLE);
                    findViewById(R.id.include_progress).setVisibility(View.GONE);
                }
                catch(Exception ex){
                    Global.addError("Error019", ex);
                }
            }
        });
    }
}
