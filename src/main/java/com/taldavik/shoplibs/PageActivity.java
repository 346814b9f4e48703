/*
 * Shows a web page in a WebView with a title bar and a menu area that closes the screen. The page
 * is the server's description page for the GUID extra unless a non-empty url extra is given, which
 * then wins. A short toast asks the user to wait while the page loads.
 */
package com.taldavik.shoplibs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbactivity.ArbBaseActivity;
import arb.mhm.arbstandard.ArbWebView;

public class PageActivity extends ArbBaseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            setContentView(R.layout.page);

            String titleGUID = getIntent().getExtras().getString("guid");
            String title = getIntent().getExtras().getString("title");
            // The "" default lets the check below treat an absent url extra the same as an empty
            // one.
            String link = getIntent().getExtras().getString("url", "");

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(title);

            findViewById(R.id.linearSearch2).setVisibility(View.GONE);

            LinearLayout linearMenu = findViewById(R.id.linearMenu);
            linearMenu.setOnClickListener(new menu_click());

            // Default target, for example the base web address followed by "description/?guid="
            // and the GUID extra; replaced whole when a link was supplied.
            String url = Global.getUrlWeb() + "description/?guid=" + titleGUID;


            if(!link.equals(""))
            {
                url = link;
            }
            ArbWebView webView = findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            // The progress callback is deliberately empty, so no loading progress is shown beyond
            // the toast.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int i) {

                }
            });
            webView.loadUrl(url);

            String mes= getString(R.string.arb_please_wait);
            Toast.makeText(this, mes , Toast.LENGTH_SHORT ).show();

        } 
        catch(Exception e)
        {
            Global.addError("Error034",e);
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW and returns true both on success and
     * after logging a failure.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        try
        {
            Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            Global.addError("Error034", e); }
        return true;
    }

    private class menu_click implements View.OnClickListener
    {

        public void onClick(View v)
        {
            try 
            {
                finish();
            } 
            catch (Exception e) {Global.addError("Error043", e);}
        }
    }
   
}
