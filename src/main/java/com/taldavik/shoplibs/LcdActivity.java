/*
 * Adds a scrolling LCD-style message banner to the search screen inherited from MainSearch.
 * reloadLCD shows the banner only when Setting.webMessage() is not blank, sets up the ArbViewLCD
 * once, and picks an icon for the link image by matching substrings of the URL from getWebUrl. The
 * banner animation is paused in onPause and finish and resumed in onResume. link_click opens the
 * URL in PageActivity when it was classed as a contact page, and otherwise opens it with
 * ArbInternet.openURL.
 */
package com.taldavik.shoplibs;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbViewLCD;

public class LcdActivity extends MainSearch {

    private ArbViewLCD viewLCD1;
    /**
     * Set only after a successful setup, so repeated calls return early; with a blank message it
     * stays false and a later call checks again.
     */
    private boolean isLoadLCD = false;
    /**
     * Set by reloadLCD when the URL matches "contact", and read by link_click to choose how the
     * link is opened.
     */
    private boolean isContact = false;

    public void reloadLCD() {
        try {
            Global.addMes("reloadLCD colorLCD: " + TypeApp.typeCompany.colorLCD);
            Global.addMes("reloadLCD colorLCD: " + Integer.toHexString(TypeApp.typeCompany.colorLCD));
            // The early return comes after the logging, so every call is still logged.
            if (isLoadLCD) return;
            if (Setting.webMessage().trim().equals("")) {
                findViewById(R.id.include_lcd).setVisibility(View.GONE);
            } else {
                findViewById(R.id.include_lcd).setVisibility(View.VISIBLE);
                viewLCD1 = findViewById(R.id.viewLCD);
                viewLCD1.text = Setting.webMessage();
                viewLCD1.timeMove = 15;
                viewLCD1.rowCount = 18;
                viewLCD1.running = true;
                // The text scrolls from the right when it is Arabic.
                viewLCD1.isRight = ArbInfo.isWordArabic(viewLCD1.text);
                viewLCD1.lightOff = 0xff47212c;
                // The off color is a fixed ARGB value, while the on color comes from the company
                // settings.
                viewLCD1.lightOn = TypeApp.typeCompany.colorLCD;
                viewLCD1.restart();
                viewLCD1.setOnClickListener(new notes_click());
                ImageView imageLCD = findViewById(R.id.imageLCD);
                imageLCD.setOnClickListener(new link_click());
                String Url = getWebUrl();
                // The first match wins: a URL containing both "fb." and "contact" gets the
                // facebook icon, and isContact stays false.
                if (Url.toLowerCase().contains("facebook.") || Url.toLowerCase().contains("fb.")) {
                    imageLCD.setImageResource(R.drawable.facebook);
                } else if (Url.toLowerCase().contains("twitter.") || Url.toLowerCase().contains("twitter.")) {
                    imageLCD.setImageResource(R.drawable.twitter);
                } else if (Url.toLowerCase().contains("wa.me") || Url.toLowerCase().contains("whatsapp")) {
                    imageLCD.setImageResource(R.drawable.whatsapp);
                } else if (Url.toLowerCase().contains("contact.") || Url.toLowerCase().contains("contact") ) {
                    isContact = true;
                    imageLCD.setImageResource(R.drawable.contact);
                }
                else {
                    imageLCD.setImageResource(R.drawable.web);
                }
                isLoadLCD = true;
            }
        } catch (Exception e) {
            Global.addError("Error094", e);
        }
    }

    /**
     * Priority order is Setting.webUrl, then the company webUrl, then webCompany, otherwise "".
     * link_click calls this again on each tap, so a changed setting changes the target, but the
     * icon and isContact keep the values chosen at load time.
     */
    private String getWebUrl() {
        if (!Setting.webUrl.equals("")) {
            return Setting.webUrl;
        } else if (!TypeApp.typeCompany.webUrl.equals("")) {
            return TypeApp.typeCompany.webUrl;
        } else if (!TypeApp.typeCompany.webCompany.equals("")) {
            return TypeApp.typeCompany.webCompany;
        } else {
            return "";
        }
    }

    private class notes_click implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {
                // The three calls queue three short toasts one after another, so the message stays
                // on screen for about three toast lengths.
                Toast.makeText(LcdActivity.this, Setting.webMessage(), Toast.LENGTH_SHORT).show();
                Toast.makeText(LcdActivity.this, Setting.webMessage(), Toast.LENGTH_SHORT).show();
                Toast.makeText(LcdActivity.this, Setting.webMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Global.addError("Error071", e);
            }
        }

    }

    private class link_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // When the URL is not a contact page and is empty, the tap does nothing.
                if (isContact) {
                    Intent myIntent = new Intent(LcdActivity.this, PageActivity.class);
                    myIntent.putExtra("guid", "");
                    myIntent.putExtra("title", getString(R.string.contact_us));
                    myIntent.putExtra("url", getWebUrl());
                    startActivity(myIntent);
                } else if (!getWebUrl().equals("")) {
                    ArbInternet.openURL(LcdActivity.this, getWebUrl());
                }
            } catch (Exception e) {
                Global.addError("Error095", e);
            }
        }
    }

    @Override
    public void finish() {
        try {
            // Errors from pausing are logged so that super.finish still runs.
            if (viewLCD1 != null) viewLCD1.pause();
        } catch (Exception e) {
            Global.addError("Error072", e);
        }
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewLCD1 stays null until reloadLCD has found a non-blank message, so this does nothing
        // before then.
        if (viewLCD1 != null) viewLCD1.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewLCD1 != null) viewLCD1.pause();
    }
}
