/*
 * Shows one product's detail screen and lets the user choose a unit, size, color, quantity and
 * notes before adding it to the cart. The caller must set the static row (the product) and act
 * (the screen whose cart is refreshed) before starting it, and may pass a "unityID" extra to
 * preselect a unit. onCreate fills the views from row and attaches the click handlers. showUnity,
 * showSize and showColor record a choice in the index fields and update the price or name text.
 * add_click checks those fields, passes everything to Global.addMatList and, on success, reloads
 * act's cart and closes.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbimagezoom.ArbImageZoom;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFormat;
import arb.mhm.arbstandard.ArbInternet;

public class InfoActivity extends BaseActivity {

    /**
     * Static because it is set by the caller rather than passed in the intent; add_click calls
     * reloadCart on it, so it must be set before the add button is used.
     */
    public static BaseActivity act;
    /**
     * Product shown on this screen, read straight away by onCreate; fav_click flips isFav on this
     * same object, so any other holder of it sees the change.
     */
    public static AppClass.TMatRow row;
    private TextView textName, textPrice, textPriceOffer;
    private ImageView imageFAV;
    private QtySpinner spinnerQty;
    private EditText editNotes;

    /**
     * Unit ID passed to Global.addMatList; it stays 0 until showUnity runs.
     */
    private int indexUnity = 0;
    /**
     * An empty string means no size has been chosen; add_click refuses to add while it is empty
     * and the product uses sizes.
     */
    private String indexSize = "";
    /**
     * An empty string means no color has been chosen, with the same check in add_click as for
     * size.
     */
    private String indexColor = "";

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View View) {
            try {
                finish();
            } catch (Exception e) {
                Global.addError("Error003", e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mat_info);
        try {
            // A missing "unityID" extra gives -1, which means no preselection; the unit code below
            // then falls back to row.defUnit.
            Bundle bundle = getIntent().getExtras();
            int unityID = bundle.getInt("unityID", -1);
            Global.addMes("unityID: " + unityID);
            textName = findViewById(R.id.textName);
            textName.setText(row.getName());
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(row.getName());
            textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());
            TextView textSize = findViewById(R.id.textSize);
            // The size label is hidden when the product has no size text, so no empty row is
            // shown.
            if (row.size.equals("")) {
                textSize.setVisibility(View.GONE);
            } else {
                textSize.setText(row.size);
                textSize.setVisibility(View.VISIBLE);
            }
            Global.addMes("P: 00");
            textPrice = findViewById(R.id.textPrice);
            textPriceOffer = findViewById(R.id.textPriceOffer);
            if (TypeApp.typeCompany.isShowNote) {
                findViewById(R.id.layoutNotes).setVisibility(View.VISIBLE);
            }
            // images
            ImageView imageMat = findViewById(R.id.imageMat);
            // The cart drawable is used when the product has no image or its bitmap is not loaded;
            // zoom_click later reads back whatever drawable ends up here.
            if (row.isImage && row.bmp!=null) {
                imageMat.setImageBitmap(row.bmp);
            } else {
                imageMat.setImageResource(R.drawable.cart);
            }
            imageMat.setOnClickListener(new zoom_click());
            ImageView imageHelpSize = findViewById(R.id.imageHelpSize);
            imageHelpSize.setOnClickListener(new helpsize_click());
            ImageView imageShare = findViewById(R.id.imageShare);
            imageShare.setOnClickListener(new share_click());
            Button butAdd = findViewById(R.id.butAdd);
            butAdd.setOnClickListener(new add_click());
            imageFAV = findViewById(R.id.imageFav);
            imageFAV.setOnClickListener(new fav_click());
            TextView textMatsNotes = findViewById(R.id.textMatsNotes);
            Global.addMes("P: 01");
            if (!row.notes.equals("")) {
                textMatsNotes.setText(row.notes);
            } else {
                textMatsNotes.setVisibility(View.GONE);
            }
            if (row.isFav) {
                imageFAV.setImageResource(R.drawable.fav_title_pressed);
            } else {
                imageFAV.setImageResource(R.drawable.fav_title_default);
            }
            spinnerQty = findViewById(R.id.spinnerQty);
            spinnerQty.execute(this, row.incQty);
            editNotes = findViewById(R.id.editNotes);
            editNotes.setText("");
            editNotes.setHint(R.string.order_notes);
            Global.addMes("P: 02");
            if (row.isDesc) {
                findViewById(R.id.layoutDetails).setVisibility(View.VISIBLE);
                TextView textDetails = findViewById(R.id.textDetails);
                textDetails.setTag(row);
                textDetails.setOnClickListener(new details_click());
                textDetails.setOnLongClickListener(new details2_click());
            } else {
                findViewById(R.id.layoutDetails).setVisibility(View.GONE);
            }
            LinearLayout linearMenu = findViewById(R.id.linearMenu);
            linearMenu.setOnClickListener(new menu_click());
            Global.addMes("P: 03");
            // With a unit list, the adapter is asked to select the starting unit; without one,
            // showUnity is called directly so the price fields are still filled. For example, an
            // extra of 3 selects unit 3, and a missing extra selects row.defUnit.
            if (row.isUseUnity()) {
                findViewById(R.id.layoutUnity).setVisibility(View.VISIBLE);
                RecyclerView recyclerUnity = findViewById(R.id.recyclerUnity);
                AdapterUnity adapterUnity = new AdapterUnity(this, recyclerUnity, row);
                recyclerUnity.setAdapter(adapterUnity);
                if (unityID != -1) {
                    adapterUnity.selectRow(unityID);
                } else {
                    adapterUnity.selectRow(row.defUnit);
                }
            } else {
                findViewById(R.id.layoutUnity).setVisibility(View.GONE);
                if (unityID != -1) {
                    showUnity(unityID);
                } else {
                    showUnity(row.defUnit);
                }
            }
            if (row.isUseSize()) {
                findViewById(R.id.layoutSize).setVisibility(View.VISIBLE);
                RecyclerView recyclerSize = findViewById(R.id.recyclerSize);
                AdapterProperties adapterSize = new AdapterProperties(this, recyclerSize, row, AppClass.PropertiesType.Size);
                recyclerSize.setAdapter(adapterSize);
            } else {
                findViewById(R.id.layoutSize).setVisibility(View.GONE);
            }
            if (row.isUseColor()) {
                findViewById(R.id.layoutColor).setVisibility(View.VISIBLE);
                RecyclerView recyclerColor = findViewById(R.id.recyclerColor);
                AdapterProperties adapterColor = new AdapterProperties(this, recyclerColor, row, AppClass.PropertiesType.Color);
                recyclerColor.setAdapter(adapterColor);
            } else {
                findViewById(R.id.layoutColor).setVisibility(View.GONE);
            }
            // textDetails is looked up again because the earlier variable only exists inside the
            // isDesc branch; the style is applied even when that layout is hidden.
            TextView textDetails = findViewById(R.id.textDetails);
            setStyleButton(butAdd);
            setStyleButton(textDetails);
            Global.addMes("P: 05");
        } catch (Exception e) {
            Global.addError("Error053", e);
        }
    }

    /**
     * Stores the unit before the lookup, so an unknown ID still becomes indexUnity even though the
     * prices are left unchanged. The offer line is shown only when the offer is nonzero and
     * differs from the price: with price 10, an offer of 0 or 10 hides it and an offer of 8 shows
     * it.
     */
    public void showUnity(int unityID) {
        try {
            indexUnity = unityID;
            AppClass.TUnityRow r = row.getUnity(unityID);
            if (r == null) return;
            textPrice.setText(r.getPrice());
            if (r.offer != 0 && r.offer != r.price) {
                // ORing the strike-through flag into the existing flags keeps the other paint
                // flags, and repeating it on later calls changes nothing.
                textPriceOffer.setPaintFlags(textPriceOffer.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                textPriceOffer.setText(r.getOffer());
                textPriceOffer.setVisibility(View.VISIBLE);
            } else {
                textPriceOffer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Global.addError("Error034", e);
        }
    }

    /**
     * Records the chosen size and rebuilds the name so that it shows the choice.
     */
    public void showSize(String ID) {
        try {
            indexSize = ID;
            reloadNameProperties();
        } catch (Exception e) {
            Global.addError("Error034", e);
        }
    }

    /**
     * Records the chosen color and rebuilds the name in the same way as showSize.
     */
    public void showColor(String ID) {
        try {
            indexColor = ID;
            reloadNameProperties();
        } catch (Exception e) {
            Global.addError("Error034", e);
        }
    }

    /**
     * Rebuilds the name as HTML, adding each chosen size and color in parentheses in the app
     * color. For name "Shirt", size "XL" and no color, the result is "Shirt<font color='#rrggbb'>
     * (XL) </font>".
     */
    private void reloadNameProperties() {
        String name = row.getName();
        // getColor returns an ARGB int, and toHexString drops leading zeros, so the string has 8
        // digits only when alpha is at least 0x10. For example, 0xff2196f3 gives "ff2196f3", which
        // the next step cuts to "2196f3".
        String hex = Integer.toHexString(getResources().getColor(R.color.style_app));
        Global.addMes("hex:" + hex);
        // drop the alpha byte so the value fits an HTML color
        if (hex.length() == 8) {
            hex = hex.substring(2, 8);
        }
        Global.addMes("hex:" + hex);
        if (!indexSize.equals("")) {
            name += "<font color='#" + hex + "'> (" + indexSize + ") </font>";
        }
        if (!indexColor.equals("")) {
            name += "<font color='#" + hex + "'> (" + indexColor + ") </font>";
        }
        // Parses the markup with no image getter and no tag handler, so only the font tags take
        // effect.
        textName.setText(Html.fromHtml(name, null, null));
    }


    /**
     * Zooms whatever bitmap the image view currently shows. A drawable that is not a
     * BitmapDrawable makes the cast throw, and the error is logged as Error031.
     */
    public class zoom_click implements View.OnClickListener {

        @Override
        public void onClick(View View) {
            try {
                ImageView v = findViewById(R.id.imageMat);
                Bitmap bmp = ((BitmapDrawable) v.getDrawable()).getBitmap();
                ArbImageZoom zoom = new ArbImageZoom();
                zoom.Execute(InfoActivity.this, bmp);
            } catch (Exception e) {
                Global.addError("Error031", e);
            }
        }
    }

    public class helpsize_click implements View.OnClickListener {

        @Override
        public void onClick(View View) {
            try {
                // Loads the size-guide image stored under row.sizeGUID from the Images table.
                String SQL = " select Data from Images where GUID = '" + row.sizeGUID + "' ";
                ArbDbCursor c = Global.con.rawQuery(SQL);
                Bitmap bmp;
                try {
                    c.moveToFirst();
                    // When there is no matching row, the tap does nothing.
                    if (c.isAfterLast()) {
                    } else {
                        bmp = c.getBitmap("Data");
                        ArbImageZoom zoom = new ArbImageZoom();
                        zoom.Execute(InfoActivity.this, bmp);
                    }
                } finally {
                    // The cursor is closed even when reading the bitmap or showing the zoom
                    // throws.
                    if (c!=null)c.close();
                }
            } catch (Exception e) {
                Global.addError("Error031", e);
            }
        }
    }

    public class share_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Ends the shared text with a store link built from this app's package name.
                String Link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String body = row.getName();
                if (!row.size.equals("")) {
                    body += "\n" + getString(R.string.size) + ": " + row.size;
                }
                if (!row.notes.equals("")) {
                    body += "\n" + getString(R.string.notes) + ": " + row.notes;
                }
                // The price is left out only when no customer is set and prices are hidden. It
                // uses row.price, not the price of the chosen unit.
                if (!Setting.customerGUID.equals("") || !Setting.isHidePrice) {
                    body += "\n" + getString(R.string.price) + ": " +
                            ArbFormat.Price(row.price);
                }
                body += "\n" + Link;
                ArbInternet.shareText(InfoActivity.this, "", body, false);
            } catch (Exception e) {
                Global.addError("Error031", e);
            }
        }
    }

    public class add_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                String notes = editNotes.getText().toString();
                // The checks run in order: size, then color, then stock. Each failed check shows a
                // message and returns, leaving the screen open so the user can correct the choice.
                double qty = spinnerQty.getQty();
                if (row.isUseSize() && indexSize.equals("")) {
                    Global.showMes(R.string.mes_please_select_properties);
                    return;
                }
                if (row.isUseColor() && indexColor.equals("")) {
                    Global.showMes(R.string.mes_please_select_properties);
                    return;
                }
                if (Setting.isNotSalesMatFoundStore) {
                    // Compares the stock directly with the requested quantity, for example 2 in
                    // stock against 3 requested blocks the add; the chosen unit is not taken into
                    // account.
                    if (row.warehouse < qty) {
                        Global.showMes(R.string.mes_there_no_balance_warehouse);
                        return;
                    }
                }
                // The cart is reloaded and the screen closed only when the add reports success; a
                // false result leaves the screen open.
                if (Global.addMatList(row, qty, indexUnity, indexSize, indexColor, notes)) {
                    act.reloadCart();
                    finish();
                }
            } catch (Exception e) {
                Global.addError("Error032", e);
            }

        }
    }

    public class fav_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // SetFAV runs before the local flag is flipped, so if it throws, row.isFav and the
                // icon stay as they were.
                Global.SetFAV(row.GUID);
                row.isFav = !row.isFav;
                if (row.isFav) {
                    imageFAV.setImageResource(R.drawable.fav_title_pressed);
                } else {
                    imageFAV.setImageResource(R.drawable.fav_title_default);
                }
            } catch (Exception e) {
                Global.addError("Error033", e);
            }
        }

    }

    public class details_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Opens PageActivity with the product's GUID and name and an empty url.
                Intent myIntent = new Intent(InfoActivity.this,
                        PageActivity.class);
                myIntent.putExtra("guid", row.GUID);
                myIntent.putExtra("title", row.getName());
                myIntent.putExtra("url", "");
                startActivity(myIntent);
            } catch (Exception e) {
                Global.addError("Error034", e);
            }
        }
    }

    public class details2_click implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            try {
                // Opens the product's web description page using the base address from
                // Global.getUrlWeb().
                ArbInternet.openURL(InfoActivity.this, Global.getUrlWeb() + "description/?guid=" + row.GUID);
            } catch (Exception e) {
                Global.addError("Error034", e);
            }
            // Returning true consumes the long press, so the short-click handler does not also
            // fire.
            return true;
        }
    }
}
