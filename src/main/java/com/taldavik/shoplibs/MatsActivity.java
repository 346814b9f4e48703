/*
 * A screen listing the materials of one group, optionally narrowed by a search word, a barcode or
 * a favourites flag, all taken from intent extras. onCreate reads the extras and calls
 * reloadMaterials. When the network is up, reloadMaterials syncs on a worker thread and then hands
 * back to the UI thread, where reloadMat builds a fresh AdapterMats for the list. Offline,
 * reloadMat runs at once on whatever is stored locally. The adapter is the one piece of state that
 * onDestroy releases.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbInternet;

public class MatsActivity extends MainSearch
{

	/**
	 * Each filter starts as "" and is replaced from the extras in onCreate; Bundle.getString gives
	 * null for an absent key, and the later equals calls would then throw into the catch blocks.
	 */
	private String groupGuid="";
	private String searchMat="";
	private String barcode = "";
    private String fav = "";

	private AdapterMats adapter;
    /**
     * Only ever set from searchMat after a network sync, so the offline path always passes "" here
     * to the adapter, even when a search word was given.
     */
    private String serachWord="";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
        	// With materials hidden, a visitor with no customer GUID is told to log in and the
        	// screen closes before any layout is set.
        	if(Setting.customerGUID.equals("") && Setting.isHideMaterials)
        	{
                showMes(R.string.mes_please_login);
                finish();
        		return;
        	}

            setContentView(R.layout.mats);

            String title = getIntent().getExtras().getString("Title");
            groupGuid = getIntent().getExtras().getString("GroupGUID");
            searchMat = getIntent().getExtras().getString("SearchMat");
            barcode = getIntent().getExtras().getString("Barcode");
            fav = getIntent().getExtras().getString("Fav");

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(title);
            textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            LinearLayout linearMenu = findViewById(R.id.linearMenu);
            linearMenu.setOnClickListener(new menu_click());

            reloadSearch();

            reloadMaterials();

            isShowProgram = true;
            reloadCart();
            reloadStyleTitle();
        } 
        catch(Exception e)
        {
            Global.addError("Error054",e);
        }
    }

    /**
     * Besides the base progress, a progress indicator is also shown over the list itself;
     * hideProgress below undoes both.
     */
    @Override
    public void showProgress(int mesId)
    {
        super.showProgress(mesId);
        showProgress(R.id.listMats, mesId);
    }

    @Override
    public void hideProgress()
    {
        super.hideProgress();
        hideProgress(R.id.listMats);
    }

    public void reloadMaterials()
    {
    	try
        {
            showProgress(R.string.sync_wait);

            if (ArbInternet.isNetworkAvailable(this))
            {
                new Thread()
                {
                    public void run()
                    {
                        try
                        {

							// The scanned barcode is swapped for whatever the server returns for
							// it before filtering, so the filtered sync receives the resolved
							// value.
							if(!barcode.equals(""))
							{
								barcode = Sync.network.funGetBarcodeMat(barcode);
							}


							// With no search word, barcode or favourites flag, the whole group is
							// synced; any one of them switches to the filtered overload.
							if(searchMat.equals("") && barcode.equals("") && fav.equals(""))
							{
								Sync.network.syncMaterials(groupGuid);
							}
							else
							{

								if(!searchMat.equals(""))
								{
									serachWord = searchMat;
								}

								Sync.network.syncMaterials(groupGuid, searchMat, barcode, fav);
							}

                            // The list view may only be touched on the UI thread, so building the
                            // adapter is posted back there.
                            runOnUiThread(new Runnable()
                            {

                                public void run()
                                {
                                    reloadMat();
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            Global.addError("Error051", e);
                        }
                        finally
                        {
                            // Runs on both success and failure so the list never keeps a stuck
                            // progress indicator.
                            hideProgress(R.id.listMats);
                        }
                    }
                }.start();
            }
            else
            {
                // Offline: the materials already stored on the device
                reloadMat();
                hideProgress(R.id.listMats);
            }

        } 
        catch(Exception e)
        {
        	Global.addError("Error047", e);
        }
    }

    public void reloadMat()
    {
    	try
  	    {
    		// A new adapter replaces the old one on every reload, using the filter fields as they
    		// are at that moment.
    		adapter = new AdapterMats(this, groupGuid,serachWord,barcode,fav,0,false);
            ListView listMats = findViewById(R.id.listMats);
            listMats.setAdapter(adapter);
        }
  	    catch (Exception e)
 		{
 			Global.addError("Error156", e);
 		}
    }

    @Override
    protected void onDestroy()
    {

        // Any failure while releasing the adapter is swallowed so that super.onDestroy still runs.
        try
        {
	    	if(adapter!=null)
	    		adapter.destroy();                	
        }
        catch (Exception ex)
        {

        }
                
    	super.onDestroy();         
    }      

    /**
     * Tapping the menu area just closes this screen.
     */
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
