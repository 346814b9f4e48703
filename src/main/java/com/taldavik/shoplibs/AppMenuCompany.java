/*
 * Shows a two-item popup, about and exit, anchored to a view of the company list, and hands the
 * choice back to the MainApp that opened it. Failures while building the menu and failures while
 * acting on a tap are logged and not thrown.
 */
package com.taldavik.shoplibs;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The menu of the multi-shop company list: about and exit.
 */
public class AppMenuCompany {

    private static final int ID_ABOUT = 1;
    private static final int ID_EXIT = 2;

    public void execute(final MainApp act, View view){
        try{
            PopupMenu popup = new PopupMenu(act, view);
            Menu menu = popup.getMenu();
            menu.add(Menu.NONE, ID_ABOUT, Menu.NONE, R.string.arb_about);
            menu.add(Menu.NONE, ID_EXIT, Menu.NONE, R.string.exit);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try{
                        if(item.getItemId() == ID_ABOUT){
                            act.showAbout();
                        }else if(item.getItemId() == ID_EXIT){
                            act.closeAll();
                        }else{
                            // Any other id is left unconsumed. An action that throws is logged,
                            // and the tap still counts as handled.
                            return false;
                        }
                    }
                    catch(Exception ex){
                        Global.addError("Error025", ex);
                    }
                    return true;
                }
            });
            popup.show();
        }
        catch(Exception ex){
            Global.addError("Error017", ex);
        }
    }
}
