/*
 * Builds and shows a popup menu anchored to the given view of the main screen, then routes each
 * chosen item back to that MainApp. Its items depend on two pieces of shared state, read each time
 * the menu opens: Setting.customerGUID picks the account pair, and TypeApp.typeCompany.isBranches
 * decides whether the branches entry appears. Errors while building the menu and errors while
 * handling a click are logged under separate codes and are not thrown.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The main screen's menu: login or profile items, then favourites, branches, settings and about.
 */
public class AppMenu {

    /**
     * These item ids belong to this menu only. The click handler switches on them, so each one
     * must stay distinct.
     */
    private static final int ID_LOGIN = 1;
    private static final int ID_REGISTER = 2;
    private static final int ID_UPDATE = 3;
    private static final int ID_LOGOUT = 4;
    private static final int ID_FAV = 5;
    private static final int ID_BRANCHES = 6;
    private static final int ID_SETTING = 7;
    private static final int ID_ABOUT = 8;

    public void execute(final MainApp act, View view){
        try{
            PopupMenu popup = new PopupMenu(act, view);
            Menu menu = popup.getMenu();

            // An empty customerGUID means no customer is logged in.
            if(Setting.customerGUID.equals("")){
                // When logged out, the menu offers login and registration. When logged in, it
                // offers profile update and logout instead. The two pairs never appear together.
                menu.add(Menu.NONE, ID_LOGIN, Menu.NONE, R.string.login);
                menu.add(Menu.NONE, ID_REGISTER, Menu.NONE, R.string.register);
            }else{
                menu.add(Menu.NONE, ID_UPDATE, Menu.NONE, R.string.update_profile);
                menu.add(Menu.NONE, ID_LOGOUT, Menu.NONE, R.string.logout);
            }
            menu.add(Menu.NONE, ID_FAV, Menu.NONE, R.string.fav);
            if(TypeApp.typeCompany.isBranches){
                menu.add(Menu.NONE, ID_BRANCHES, Menu.NONE, R.string.branches);
            }
            menu.add(Menu.NONE, ID_SETTING, Menu.NONE, R.string.settings);
            menu.add(Menu.NONE, ID_ABOUT, Menu.NONE, R.string.arb_about);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try{
                        switch(item.getItemId()){
                            case ID_LOGIN: act.clickLogin(); break;
                            // Registration and profile update both go through clickRegister and
                            // differ only in the argument: 0 for the register item, 1 for the
                            // update item.
                            case ID_REGISTER: act.clickRegister(0); break;
                            case ID_UPDATE: act.clickRegister(1); break;
                            case ID_LOGOUT: act.clickLogout(false); break;
                            case ID_FAV: act.showFav(); break;
                            case ID_BRANCHES: act.startActivity(new Intent(act, Branches.class)); break;
                            case ID_SETTING: act.startActivity(new Intent(act, Setting.class)); break;
                            case ID_ABOUT: act.showAbout(); break;
                            // An id this menu did not add is left unconsumed. Every handled item
                            // returns true below, even one whose action threw.
                            default: return false;
                        }
                    }
                    catch(Exception ex){
                        Global.addError("Error011", ex);
                    }
                    return true;
                }
            });
            popup.show();
        }
        catch(Exception ex){
            Global.addError("Error010", ex);
        }
    }
}
