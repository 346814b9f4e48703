/*
 * Base activity that adds a toggleable text search and a barcode scan to a title bar; both open
 * the product list through Global.showMatsActivity. reloadSearch must be called after a layout
 * containing the search views has been set, because it looks those views up and attaches the
 * listeners. The search icon works as a two-state toggle tracked by isViewSearch: the first tap
 * swaps the title bar for the search field, and the second tap or the keyboard's search action
 * runs searchWord, which restores the title bar. Scanning starts ArbBarcodeActivity with request
 * code 2, and the result is handled in onActivityResult.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbbarcode.ArbBarcodeActivity;

public class MainSearch extends BaseActivity {
    private EditText editSearch;

    /**
     * True while the search field is shown in place of the title bar.
     */
    private boolean isViewSearch = false;

    public void reloadSearch() {
        try {
            editSearch = findViewById(R.id.editSearch);
            editSearch.setOnEditorActionListener(new edit_search());
            ImageView imageSearch = findViewById(R.id.imageSearch);
            imageSearch.setOnClickListener(new search_click());
            ImageView imageBarcode = findViewById(R.id.imageBarcode);
            imageBarcode.setOnClickListener(new barcode_click());
        } catch (Exception e) {
            Global.addError("Error062", e);
        }
    }


    private class search_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Taps are ignored while isRunProgress is set.
                if (isRunProgress) return;
                if (isViewSearch) {
                    searchWord();
                } else {
                    findViewById(R.id.linearTitle).setVisibility(View.GONE);
                    // The barcode row is only touched when barcodes are enabled, so it stays
                    // hidden when they are off.
                    if (Setting.isUseBarcode) {
                        findViewById(R.id.linearBarcode).setVisibility(View.GONE);
                    }
                    findViewById(R.id.linearSearch).setVisibility(View.VISIBLE);
                    editSearch.setText("");
                    editSearch.requestFocus();
                    // Requests the soft keyboard for the freshly focused field; this is skipped if
                    // the service is unavailable.
                    InputMethodManager iMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (iMgr != null) {
                        iMgr.toggleSoftInput(0, 0);
                        iMgr.showSoftInput(editSearch, InputMethodManager.SHOW_FORCED);
                    }
                    isViewSearch = true;
                }
            } catch (Exception e) {
                Global.addError("Error063", e);
            }
        }
    }

    private void searchWord() {
        try {
            // The bar is restored before the text is read, so an empty query simply closes the
            // field without opening anything.
            isViewSearch = false;
            findViewById(R.id.linearTitle).setVisibility(View.VISIBLE);
            if (Setting.isUseBarcode) {
                findViewById(R.id.linearBarcode).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.linearSearch).setVisibility(View.GONE);
            String search = editSearch.getText().toString();
            if (!search.equals("")) {
                // A typed query is passed as both the second and the fourth argument, while a
                // scanned code in onActivityResult is passed as the second and the fifth.
                Global.showMatsActivity(this, search,
                        "", search, "", "");
            }
        } catch (Exception e) {
            Global.addError("Error109", e);
        }
    }

    private class barcode_click implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            try {
                if (isRunProgress) return;
                showBacrode();
            } catch (Exception e) {
                Global.addError("Error064", e);
            }
        }

    }

    private class edit_search implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Other editor actions return false so the field handles them as usual; an exception
            // also falls through to false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                try {
                    searchWord();
                    return true;
                } catch (Exception e) {
                    Global.addError("Error118", e);
                }
            }
            return false;
        }
    }

    public void showBacrode() {
        Intent i = new Intent(this, ArbBarcodeActivity.class);
        // Request code 2 is the value that onActivityResult matches.
        startActivityForResult(i, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 2: {
                try {
                    if (resultCode == RESULT_OK) {
                        // A null intent or a missing "SCAN_RESULT" extra throws or passes null on;
                        // a thrown error is logged as Error117. Result codes other than OK and
                        // CANCELED are ignored.
                        String cont = intent.getStringExtra("SCAN_RESULT");
                        Global.showMatsActivity(this, cont,
                                "", "", cont, "");
                    } else if (resultCode == RESULT_CANCELED) {
                        showMes(R.string.arb_barcode_cancel);
                    }
                } catch (Exception e) {
                    Global.addError("Error117", e);
                }
                break;
            }
        }
    }


}
