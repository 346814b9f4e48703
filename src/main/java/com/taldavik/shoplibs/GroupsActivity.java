/*
 * Screen that lists the child groups of one parent group, read from the static Parent field, which
 * callers set before the activity starts; a null Parent shows the top level under nullGUID.
 * onCreate builds the title from the ancestor path, makes the menu close the screen and fills the
 * list through AdapterGroups. onDestroy calls destroy on that adapter.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;

@SuppressWarnings("all")
public class GroupsActivity extends BaseActivity {

    /**
     * Static, so it stays set between launches until a caller changes it.
     */
    public static AppClass.TGroupRow Parent = null;
    private AdapterGroups adapter;
    private String parentGuid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (Parent == null) {
                parentGuid = Global.nullGUID;
            } else {
                parentGuid = Parent.GUID;
            }

            setContentView(R.layout.groups);

            View ImageSearch = findViewById(R.id.imageSearch);
            ImageSearch.setVisibility(View.GONE);

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            if (parentGuid.equals(Global.nullGUID)) {
                textTitle.setText(R.string.groups);
            } else {
                // Title is the ancestor path followed by the group's own name, e.g. "A/B/C" for C
                // under B under A.
                textTitle.setText(Global.getGroupsName(Parent.GUID) + Parent.getName());
            }

            LinearLayout LMenu = (LinearLayout) findViewById(R.id.linearMenu);
            LMenu.setOnClickListener(new menu_click());

            reloadGroups();
            reloadCart();

            textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            reloadStyleTitle();
        } catch (Exception e) {
            Global.addError("Error135", e);
        }
    }


    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }


    public void reloadGroups() {
        try {
            ListView list = (ListView) findViewById(R.id.listGroups);
            adapter = new AdapterGroups(GroupsActivity.this, parentGuid);
            list.setAdapter(adapter);
        } catch (Exception e) {
            Global.addError("Error136", e);
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // The adapter is null if onCreate failed before reloadGroups ran; cleanup errors are
            // ignored so super.onDestroy still runs.
            if (adapter != null) {
                adapter.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
