/*
 * Shows the about screen. It fills the version, title, message and company web text from
 * ArbSystem, Setting and TypeApp, then wires taps to open the company or developer site, rate or
 * share the app, or close through the menu area. All setup runs in one try block, so an exception
 * at any step goes to Global.addError and leaves the later views unwired.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;

public class AboutActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_about);

		try
		{
			((TextView) findViewById(R.id.textVersion)).setText(getString(R.string.arb_version) + ": " + ArbSystem.getVersionName(this));
			((TextView) findViewById(R.id.textTitle)).setText(R.string.arb_about);

			// Hides the linearSearch2 row, which this screen does not use.
			findViewById(R.id.linearSearch2).setVisibility(View.GONE);

			TextView textDeveloped = (TextView) findViewById(R.id.textDeveloped);
			// Declared final so the anonymous listener can read the view's text at the moment it
			// is tapped.
			final TextView textCompanyWeb = (TextView) findViewById(R.id.textCompanyWeb);

			((TextView) findViewById(R.id.textMes)).setText(Setting.webMessage());
			textCompanyWeb.setText(TypeApp.typeCompany.webCompany);

			textCompanyWeb.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Opens whatever text the view shows when tapped, which onCreate set from
					// TypeApp.typeCompany.webCompany.
					ArbInternet.openURL(AboutActivity.this, textCompanyWeb.getText().toString());
				}
			});
			textDeveloped.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ArbInternet.openURL(AboutActivity.this, "www.developer.example");
				}
			});
			((LinearLayout) findViewById(R.id.linearMenu)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			((Button) findViewById(R.id.buttonRatingApps)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Rating and sharing have their own try blocks because they run later, on tap,
					// outside the onCreate handler.
					try
					{
						ArbInternet.reatingApp(AboutActivity.this);
					} catch (Exception e)
					{
						Global.addError("Error000", e);
					}
				}
			});
			((Button) findViewById(R.id.buttonShareApps)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						ArbInternet.shareApp(AboutActivity.this);
					} catch (Exception e)
					{
						Global.addError("Error000", e);
					}
				}
			});
		} catch (Exception e)
		{
			Global.addError("Error000", e);
		}
	}
}
