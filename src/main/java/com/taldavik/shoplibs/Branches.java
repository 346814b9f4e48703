/*
 * Shows the branch list: sets the title, hides the search icon, fills the list through
 * AdapterBranches and closes the screen when the menu button is tapped. Setup failures are passed
 * to Global.addError.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbBaseActivity;

public class Branches extends ArbBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.branches);
        try {
            TextView tv = findViewById(R.id.textTitle);
            tv.setText(R.string.branches);
            findViewById(R.id.imageSearch).setVisibility(View.GONE);

            LinearLayout ln = findViewById(R.id.linearMenu);
            ln.setOnClickListener(new menu_click());

            ListView lst = findViewById(R.id.listBranches);
            AdapterBranches adapter = new AdapterBranches(this, lst);
            lst.setAdapter(adapter);
        } catch (Exception ex) {
            Global.addError("Error120", ex);
        }
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
