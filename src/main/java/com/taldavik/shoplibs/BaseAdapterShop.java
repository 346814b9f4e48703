package com.taldavik.shoplibs;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Base for the shop adapters: holds the screen they fill and its button style.
 */
public abstract class BaseAdapterShop extends BaseAdapter {

    public BaseActivity act;

    public void setStyleButton(View view){
        Global.setStyleButton(view);
    }

    public void setStyleButton(View view, int color){
        Global.setStyleButton(view, color);
    }
}
