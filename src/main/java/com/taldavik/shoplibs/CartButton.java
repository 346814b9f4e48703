/*
 * Button that shows an icon, scaled to a widthICO square, on its right side when
 * ArbInfo.isAutoArabic holds for Global.act and on its left side otherwise. setImage stores the
 * drawable id and takes the size from button_main_icon, then applies it again through init. init
 * swallows exceptions, so while imageID is 0 and no drawable loads, the existing compound
 * drawables stay unchanged.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbCompatButton;
import arb.mhm.arbstandard.ArbInfo;

public class CartButton extends ArbCompatButton {

    private int imageID = 0;
    private int widthICO = 36;

    public CartButton(Context context) {
        // The constructors chain, so init runs once for each constructor in the chain; each run
        // only sets the same drawable again.
        this(context, null);
        init();
    }

    public CartButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
        init();
    }

    public CartButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try{
            Drawable d = getResources().getDrawable(imageID);
            d.setBounds(0, 0, widthICO, widthICO);
            if(ArbInfo.isAutoArabic(Global.act)){
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], d, getCompoundDrawables()[3]);
            }
            else{
                setCompoundDrawables(d, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
            }
        }
        catch(Exception ex){}
    }

    public void setImage(ArbCompatActivity act, int imgID) {
        try{
            imageID = imgID;
            widthICO = (int)act.getResources().getDimension(R.dimen.button_main_icon);
            init();

        }
        catch(Exception ex){}
    }
}
