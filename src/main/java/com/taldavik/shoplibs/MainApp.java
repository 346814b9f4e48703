/*
 * Runs the shop app's main screen from launch to the browsing home. onCreate picks one of two
 * start paths: in multi-shop mode it fetches a company list from a server on a worker thread and
 * waits for setCompany to start the inherited timer; otherwise it starts that timer directly. The
 * overrides openConnection and showProgram build the database connection and network, reveal the
 * main layout and wire its tabs, while loadAdapterAll fills the gallery, wishlist, buy-again,
 * offers and home sections. The included layouts (splash, company list, company splash, main) are
 * shown and hidden by hand, so each screen change hides the others. Flags such as
 * isErrorMultiShop, isLoadGallery and isDoubleClose carry state between these steps and the click
 * handlers.
 */
package com.taldavik.shoplibs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;

import pl.droidsonroids.gif.GifImageView;

public class MainApp extends LcdActivity {

	/**
	 * Created by loadGallery and null until then, which is why finish, onResume, onPause and
	 * onDestroy all check it before use.
	 */
	private ArbViewGallery viewGallery;

	private ProgressBar progressBarMain;
	private TextView textReconnectMain;

	private TextView textLogin;

	/**
	 * Written on the multi-shop worker thread and read on the UI thread; when true, the reconnect
	 * button retries the shop list rather than the start timer.
	 */
	private boolean isErrorMultiShop = false;
	/**
	 * True only until the first startMultiShop call wires the company header, so retries do not
	 * attach the same listeners again.
	 */
	private boolean isStartMultiShop = true;

	/**
	 * Guards loadGallery so the gallery view is found, reloaded and given its listener at most
	 * once per activity instance.
	 */
	private boolean isLoadGallery = false;

	private AdapterGroups adapterGroups;
	private AdapterCompany adapterCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the flag is already true while the inherited onCreate runs.
		isMainApp = true;
		super.onCreate(savedInstanceState);

		try {

			ArbSystem.enableWeb4();
			ArbDeveloper.reloadDeveloperOption(this);

			//////////////// Set Type App ////////////////
			TypeApp.StartTypeApp(this);

			//////////////// Set content ////////////////
			setContentView(R.layout.main);

			// Publishes this activity globally; clickLogin later hands Global.act to AppLogin.
			Global.act = this;

			//////////////// Find elements ////////////////
			progressBarMain = (ProgressBar)findViewById(R.id.progressBarMain);
			textReconnectMain = (TextView)findViewById(R.id.textReconnectMain);
			//////////////// Add Listener ////////////////
			textReconnectMain.setOnClickListener(new reconnect_click());
			textReconnectMain.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

			//////////////// Initial View ////////////////
			progressBarMain.setVisibility(View.VISIBLE);
			textReconnectMain.setVisibility(View.GONE);

			Global.setStyleButton(textReconnectMain, 0xFFE30613);

			// getDrawableID returns -1 when no drawable of that name exists; when the animation
			// exists, the GIF takes the place of the progress bar.
			int splashID = ArbFile.getDrawableID(this, "splash_anim");
			if(splashID != -1){
				GifImageView imageSplashAnim = (GifImageView)findViewById(R.id.imageSplashAnim);
				imageSplashAnim.setVisibility(View.VISIBLE);
				imageSplashAnim.setImageResource(splashID);
				progressBarMain.setVisibility(View.GONE);
			}

			if(TypeApp.isMultiShop){
				startMultiShop();
			}else{
				// When the splash animation is showing, the timer gets the larger value, 50
				// against 10.
				if (splashID != -1){
					startTimer(50);
				}else{
					startTimer(10);
				}
			}

		} catch (Exception e) {
			Global.addError("Error076", e);

		}

	}

	/**
	 * Hides the button while it retries: after a multi-shop error, the shop list; otherwise it
	 * resets timeStart and restarts the start timer.
	 */
	private class reconnect_click implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			textReconnectMain.setVisibility(View.GONE);
			if(isErrorMultiShop){
				startMultiShop();
			}else{
				timeStart = 0;
				startTimer(1);
			}
		}
	}

	private void startMultiShop(){

		Global.addMes("startMultiShop");

		// The company menu and title listeners are attached only on the first call; later calls
		// are retries after an error.
		if(isStartMultiShop){
			ImageView imageMenuCompany = (ImageView)findViewById(R.id.imageMenuCompany);
			imageMenuCompany.setImageResource(R.drawable.arb_menu);
			imageMenuCompany.setOnClickListener(new menu_company_click());

			TextView textTitleCompany = (TextView)findViewById(R.id.textTitleCompany);
			textTitleCompany.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

			isStartMultiShop = false;
		}

		// The network request runs off the UI thread, and every view change it makes is posted
		// back with runOnUiThread.
		Thread thread = new Thread(){

			@Override
			public void run() {
				// Cleared at the start of each attempt so an earlier failure does not carry over
				// to this one.
				isErrorMultiShop = false;
				try {

					// The shop list is requested in Arabic when the device country is Arabic,
					// otherwise in English.
					String hl = (ArbInfo.isCountryArabic(MainApp.this) ? "ar" : "en");

					String res = ArbInternet.getURL(Const.multiShopURL + "index.php", "hl=" + hl, false);

					// The response is read as "version;table". For "v:12;rows" the version part is
					// "v:12" and the table is "rows". No semicolon, or one at position 0, counts
					// as an error.
					int index = res.indexOf(";");
					if(index <= 0){
						isErrorMultiShop = true;
						return;
					}

					String version = res.substring(0, index);
					String table = res.substring(index + 1);

					int versionLow = 0;
					// versionLow is the number after the first colon; a missing colon, an
					// unparsable number or 0 all leave it 0, which is treated as an error.
					index = version.indexOf(":");
					if(index > 0){
						versionLow = ArbConvert.StrToInt(version.substring(index + 1), 0);
					}
					if(versionLow == 0){
						isErrorMultiShop = true;
						return;
					}

					int versionCode = Global.getVersionCode(MainApp.this);

					Global.addMes("versionLow: " + Integer.toString(versionLow));
					Global.addMes("versionCode: " + Integer.toString(versionCode));

					// An installed version code below versionLow shows the upgrade dialog and
					// stops here; the finally block still hides the progress bar, and because
					// isErrorMultiShop stays false no reconnect button appears.
					if(versionCode < versionLow){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mesLastVersion();
							}
						});
						return;
					}

					// The adapter is built on the worker thread from the table text; only
					// attaching it to the list is done on the UI thread.
					adapterCompany = new AdapterCompany(MainApp.this, table, versionLow);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								findViewById(R.id.include_splash).setVisibility(View.GONE);
								findViewById(R.id.include_company).setVisibility(View.VISIBLE);
								ListView listCompany = (ListView)findViewById(R.id.listCompany);
								listCompany.setAdapter(adapterCompany);
							} catch (Exception e) {
								Global.addError("Error090", e);
							}
						}
					});

				} catch (Exception e) {
					isErrorMultiShop = true;
					Global.addError("Error019", e);
				} finally {
					// Runs on every exit path, early returns included, so the spinner is hidden
					// each time; the error flag decides whether the retry button and contact
					// message appear.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBarMain.setVisibility(View.GONE);
							if(isErrorMultiShop){
								textReconnectMain.setVisibility(View.VISIBLE);
								showMes(R.string.arb_sure_contact);
							}
						}
					});
				}
			}

		};

		thread.start();
	}

	/**
	 * Opens AppMenuCompany, anchored to the tapped menu view.
	 */
	private class menu_company_click implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			AppMenuCompany menu = new AppMenuCompany();
			menu.execute(MainApp.this, view);
		}
	}

	/**
	 * Called with the chosen company. Stores it in TypeApp.typeCompany, fills the company splash
	 * with its name, description and bitmap, shows only that splash, then starts the timer with 1
	 * to continue start-up.
	 */
	public void setCompany(final AppClass.TypeCompany typeCompany){
		try {
			TypeApp.typeCompany = typeCompany;

			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(TypeApp.typeCompany.name);


			TextView textSplashCompany = (TextView)findViewById(R.id.textSplashCompany);
			textSplashCompany.setText(TypeApp.typeCompany.name);

			TextView textDescriptionSplashCompany = (TextView)findViewById(R.id.textDescriptionSplashCompany);
			textDescriptionSplashCompany.setText(TypeApp.typeCompany.description);

			LinearLayout layoutSplashCompanyTitle = (LinearLayout)findViewById(R.id.layoutSplashCompanyTitle);
			Global.setStyleButton(layoutSplashCompanyTitle);

			LinearLayout layoutSplashCompany = (LinearLayout)findViewById(R.id.layoutSplashCompany);
			Global.setStyleButton(layoutSplashCompany);

			ImageView imageSplashCompany = (ImageView)findViewById(R.id.imageSplashCompany);
			imageSplashCompany.setImageBitmap(typeCompany.bmp);

			findViewById(R.id.include_splash).setVisibility(View.GONE);
			findViewById(R.id.include_splash_company).setVisibility(View.VISIBLE);

			findViewById(R.id.include_company).setVisibility(View.GONE);
			findViewById(R.id.include_main).setVisibility(View.GONE);

			startTimer(1);

			// Detaches the company list once a company is chosen; in multi-shop mode showProgram
			// later destroys the adapter itself.
			ListView listCompany = (ListView)findViewById(R.id.listCompany);
			listCompany.setAdapter(null);

		} catch (Exception e) {
			Global.addError("Error090", e);
		}
	}

	@Override
	public void startSetting() {
		super.startSetting();
	}

	@Override
	public void reloadLanguageReg() {
		super.reloadLanguageReg();
	}

	/**
	 * Opens the database connection, reloads settings and creates the network through Sync,
	 * returning Sync.createNetwork's result. A false result shows the reconnect button and contact
	 * message; an exception in any step is logged and also returns false, without showing the
	 * button.
	 */
	@Override
	public boolean openConnection() {
		super.openConnection();

		boolean conn = false;

		try {

			Global.openConnection();

			Setting.reloadSetting();

			conn = Sync.createNetwork();
			if(!conn){
				progressBarMain.setVisibility(View.GONE);
				textReconnectMain.setVisibility(View.VISIBLE);
				showMes(R.string.arb_sure_contact);

				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}

		} catch (Exception e) {
			Global.addError("Error073", e);
		}

		return conn;
	}

	@Override
	public void reloadLanguageDB() {
		super.reloadLanguageDB();
	}

	/**
	 * Switches from the splash screens to the main layout and wires it. isDoubleClose is set
	 * first, so from here on the back button asks before exiting.
	 */
	@Override
	public void showProgram() {
		super.showProgram();

		isDoubleClose = true;

		try {

			reloadStyleTitle();

			// The barcode row is made visible only when the barcode setting is on; otherwise it
			// keeps its layout visibility.
			if(Setting.isUseBarcode){
				findViewById(R.id.linearBarcode).setVisibility(View.VISIBLE);
			}

			reloadSearch();

			findViewById(R.id.include_splash).setVisibility(View.GONE);
			findViewById(R.id.include_company).setVisibility(View.GONE);
			findViewById(R.id.include_splash_company).setVisibility(View.GONE);

			findViewById(R.id.include_main).setVisibility(View.VISIBLE);

			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setImageResource(R.drawable.arb_menu);

			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

			LinearLayout linearMenu = (LinearLayout)findViewById(R.id.linearMenu);
			linearMenu.setOnClickListener(new menu_click());

			textLogin = (TextView)findViewById(R.id.textLogin);
			LinearLayout linearLogin= (LinearLayout)findViewById(R.id.linearLogin);
			linearLogin.setOnClickListener(new login_click());

            changeLogin(false);

			// Each time the main screen is shown, the local Materials table is emptied.
			Global.con.execute(" delete from Materials");

			// Automatic sync starts here only when the IsWifi setting is on.
			if(Setting.IsWifi){
				Sync.syncAuto();
			}

			checkLastVersion();

			reloadCart();

			// adapterCompany exists only in multi-shop mode, where startMultiShop created it.
			if(TypeApp.isMultiShop){
				adapterCompany.destroy();
			}

			LinearLayout layoutPartHome = (LinearLayout)findViewById(R.id.layoutPartHome);
			LinearLayout layoutPartCategory = (LinearLayout)findViewById(R.id.layoutPartCategory);
			LinearLayout layoutPartSale = (LinearLayout)findViewById(R.id.layoutPartSale);
			LinearLayout layoutPartWishlist = (LinearLayout)findViewById(R.id.layoutPartWishlist);
			LinearLayout layoutPartBuyagain = (LinearLayout)findViewById(R.id.layoutPartBuyagain);

			// Tags 0 to 4 are the tab indices that part_click reads back and passes to clickParts.
			layoutPartHome.setTag(0);
			layoutPartCategory.setTag(1);
			layoutPartSale.setTag(2);
			layoutPartWishlist.setTag(3);
			layoutPartBuyagain.setTag(4);

			layoutPartHome.setOnClickListener(new part_click());
			layoutPartCategory.setOnClickListener(new part_click());
			layoutPartSale.setOnClickListener(new part_click());
			layoutPartWishlist.setOnClickListener(new part_click());
			layoutPartBuyagain.setOnClickListener(new part_click());

		} catch (Exception e) {
			Global.addError("Error078", e);
		}


		// A separate try, so a failure in the setup above does not skip the keep-screen-on flag.
		try {
			if(Setting.isKeepScreen){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			Global.addError("Error108", e);
		}

		Global.downloadTest();
	}

	private class part_click implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			try {
				// Reads the Integer tag set on a tab or header view; a missing or non-Integer tag
				// throws and is logged.
				int value = ((Integer)view.getTag()).intValue();
				clickParts(value);
			} catch (Exception e) {
				Global.addError("Error081", e);
			}
		}
	}

	private class menu_click implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Menu taps are ignored while a progress operation is running.
			if(isRunProgress){
				return;
			}

			AppMenu menu = new AppMenu();
			menu.execute(MainApp.this, view);
		}
	}

	/**
	 * Compares the installed version code with the minimum from Sync.getVersion. An equal or
	 * higher code returns silently; a lower one shows the blocking upgrade dialog.
	 */
	public void checkLastVersion(){
		try {

			int versionLow = Sync.getVersion();
			int versionCode = Global.getVersionCode(this);

			Global.addMes("versionLow: " + Integer.toString(versionLow));
			Global.addMes("versionCode: " + Integer.toString(versionCode));
			
			if(versionCode >= versionLow){
				return;
			}

			mesLastVersion();

		} catch (Exception e) {
			Global.addError("Error079", e);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap. Both buttons end the app through
	 * closeAll; OK first calls ArbInternet.reatingApp.
	 */
	public void mesLastVersion(){
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.newer_version_is_available);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.arb_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					ArbInternet.reatingApp(MainApp.this);
					closeAll();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					closeAll();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} catch (Exception e) {
			Global.addError("Error079", e);
		}
	}

	/**
	 * Copies the user's profile fields into the shared Global.userInfo. The greeting is posted to
	 * the UI thread, so this method can be called from a background thread.
	 */
	public void setLogin(final AppClass.TUserInfo user){
		try {
            
			Global.userInfo.name = user.name;
			Global.userInfo.latinName = user.latinName;
			Global.userInfo.address1 = user.address1;
			Global.userInfo.address2 = user.address2;
			Global.userInfo.addy1GUID = user.addy1GUID;
			Global.userInfo.addy2GUID = user.addy2GUID;
			Global.userInfo.phone = user.phone;
			Global.userInfo.email = user.email;
            Global.userInfo.defPrice = user.defPrice;
            Global.userInfo.defExtra = user.defExtra;
            Global.addMes("defExtra00: " + Global.userInfo.defExtra);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						textLogin.setText(getString(R.string.hello) + " " + user.getName());
						findViewById(R.id.textLogin).setVisibility(View.VISIBLE);

					} catch (Exception e) {
						Global.addError("Error080", e);
					}
				}
			});

		} catch (Exception e) {
			Global.addError("Error074", e);
		}
	}

	/**
	 * Shows one of five main sections and hides the other four: 1 category, 2 sale, 3 wishlist, 4
	 * buy-again. Any other value, including the home tab's tag 0, shows home. Only the wishlist is
	 * reloaded when it is selected.
	 */
	public void clickParts(int currentItem){
		try {
			if(currentItem == 1){///////////////////////////////////////// Category
				findViewById(R.id.include_main_home).setVisibility(View.GONE);
				findViewById(R.id.include_main_sale).setVisibility(View.GONE);
				findViewById(R.id.include_main_wishlist).setVisibility(View.GONE);
				findViewById(R.id.include_main_buyagain).setVisibility(View.GONE);
				findViewById(R.id.include_main_category).setVisibility(View.VISIBLE);
			}else if(currentItem == 2){///////////////////////////////////////// Sale
				findViewById(R.id.include_main_home).setVisibility(View.GONE);
				findViewById(R.id.include_main_category).setVisibility(View.GONE);
				findViewById(R.id.include_main_wishlist).setVisibility(View.GONE);
				findViewById(R.id.include_main_buyagain).setVisibility(View.GONE);
				findViewById(R.id.include_main_sale).setVisibility(View.VISIBLE);
			}else if(currentItem == 3){///////////////////////////////////////// Wishlist
				findViewById(R.id.include_main_home).setVisibility(View.GONE);
				findViewById(R.id.include_main_category).setVisibility(View.GONE);
				findViewById(R.id.include_main_sale).setVisibility(View.GONE);
				findViewById(R.id.include_main_buyagain).setVisibility(View.GONE);
				findViewById(R.id.include_main_wishlist).setVisibility(View.VISIBLE);

				reloadWishlist();
			}else if(currentItem == 4){///////////////////////////////////////// Buyagain
				findViewById(R.id.include_main_home).setVisibility(View.GONE);
				findViewById(R.id.include_main_category).setVisibility(View.GONE);
				findViewById(R.id.include_main_sale).setVisibility(View.GONE);
				findViewById(R.id.include_main_wishlist).setVisibility(View.GONE);
				findViewById(R.id.include_main_buyagain).setVisibility(View.VISIBLE);
			}else{///////////////////////////////////////// Home
				findViewById(R.id.include_main_category).setVisibility(View.GONE);
				findViewById(R.id.include_main_sale).setVisibility(View.GONE);
				findViewById(R.id.include_main_wishlist).setVisibility(View.GONE);
				findViewById(R.id.include_main_buyagain).setVisibility(View.GONE);
				findViewById(R.id.include_main_home).setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Global.addError("Error081", e);
		}
	}

	public void showFav(){

		// Builds a quoted, comma-separated GUID list from the fav table; for example, rows a and b
		// give 'a','b', which showMatsActivity receives as its last argument.
		String guidList = "";
		try {

			ArbDbCursor cursor = null;
			try {

				cursor = Global.con.rawQuery(" select GUID from fav ");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){

					if(!guidList.equals("")){
						guidList += ",";
					}

					guidList += "'" + cursor.getStr("GUID") + "'";

					cursor.moveToNext();

				}

			} finally {
				if(cursor != null){
					cursor.close();
				}
			}

		} catch (Exception e) {
			Global.addError("Error143", e);
		}

		try {
			// An empty list, whether from no favourites or from a read error on the first row,
			// shows the no-favourites message instead of opening the list.
			if(!guidList.equals("")){
				Global.showMatsActivity(this, getString(R.string.fav), "", "", "", guidList);
			}else{
				Global.showMes(R.string.there_are_no_favorite);
			}
		} catch (Exception e) {
			Global.addError("Error083", e);
		}

	}


	/**
	 * An empty customerGUID means nobody is logged in, so the login prompt is shown; otherwise it
	 * is hidden. With isLoadData true, every content section is rebuilt through loadAdapterAll.
	 */
	public void changeLogin(boolean isLoadData){
		try {

            if (!Setting.customerGUID.equals("")){
            	textLogin.setVisibility(View.GONE);
            }else{
            	textLogin.setVisibility(View.VISIBLE);
            	textLogin.setText(R.string.login);
            }

            if(isLoadData){
            	loadAdapterAll();
            }

		} catch (Exception e) {
			Global.addError("Error083", e);
		}
	}

	/**
	 * Opens the login dialog only when no customer is logged in; otherwise the tap does nothing.
	 */
	public void clickLogin(){
		try {
			if(Setting.customerGUID.equals("")){
				new AppLogin(Global.act);
			}
		} catch (Exception e) {
			Global.addError("Error084", e);
		}
	}

	/**
	 * Posted to the UI thread. Clears the stored login and customerGUID, then rebuilds all
	 * sections. When isStart is true and fingerprint login is enabled, it opens the login dialog
	 * again right away.
	 */
	public void clickLogout(final boolean isStart){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					Setting.setLoginInfo(Setting.customer, "");
					Setting.customerGUID = "";
					changeLogin(true);

					if(isStart){
						if(Setting.isLoginFingerprint){
							clickLogin();
						}
					}

				} catch (Exception e) {
					Global.addError("Error085", e);
				}
			}
		});
	}

	/**
	 * indexUpdate is passed to RegisterActivity as an extra under the same name.
	 */
	public void clickRegister(int indexUpdate){
		try {

			Intent register = new Intent(this, RegisterActivity.class);
			register.putExtra("indexUpdate", indexUpdate);
			startActivity(register);

		} catch (Exception e) {
			Global.addError("Error086", e);
		}
	}

	/**
	 * Rebuilds the category list and the LCD view. When the main interface setting is off, it
	 * hides the home tab and switches to the category section.
	 */
	public void reloadMain() {
		try {

			showGroups();

			reloadLCD();
			if(!Setting.isShowMainInterface){
				findViewById(R.id.layoutPartHome).setVisibility(View.GONE);
				clickParts(1);
			}

		} catch (Exception e) {
			Global.addError("Error087", e);
		}
	}

	/**
	 * Loads the gallery at most once, and only when the company has a gallery and at least one
	 * Gallery row has IsView = 1. The flag is set before the UI post, so a second call returns
	 * early.
	 */
	public  void loadGallery(){
		try {

			if(isLoadGallery){
				return;
			}

			if(!TypeApp.typeCompany.isGallery){
				return;
			}

			if(Global.con.getCount("Gallery", "IsView = 1") == 0){
				return;
			}

			viewGallery = (ArbViewGallery)findViewById(R.id.viewGallery);
			viewGallery.reload();
			viewGallery.setOnClickListener(new gallery_click());

			isLoadGallery = true;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						findViewById(R.id.linearGallery).setVisibility(View.VISIBLE);
						viewGallery.restart();
					} catch (Exception e) {
						Global.addError("Error019", e);
					}
				}
			});

		} catch (Exception e) {
			Global.addError("Error088", e);
		}
	}

	private class gallery_click implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			try {

				// A group GUID takes precedence and opens that group. Otherwise the material opens
				// as a single quoted GUID. If both are empty or Global.nullGUID, nothing happens.
				String groupGUID = viewGallery.getGroupGUID();
				String materialGUID = viewGallery.getMaterialGUID();
				if(!groupGUID.equals("") && !groupGUID.equals(Global.nullGUID)){
					Global.showMatsActivity(MainApp.this, getString(R.string.gallery), groupGUID, "", "", "");
				}else{
					if(!materialGUID.equals("") && !materialGUID.equals(Global.nullGUID)){
						Global.showMatsActivity(MainApp.this, getString(R.string.gallery), "", "", "", "'" + materialGUID + "'");
					}
				}

			} catch (Exception e) {
				Global.addError("Error089", e);
			}
		}
	}

	/**
	 * Lists the top-level groups, those under Global.nullGUID; setHomeQuick is called after the
	 * adapter is attached. group_click relies on the adapterGroups created here.
	 */
	private void showGroups(){
		try {

			adapterGroups = new AdapterGroups(this, Global.nullGUID);
			ListView listCategory = (ListView)findViewById(R.id.listCategory);
			listCategory.setAdapter(adapterGroups);
			adapterGroups.setHomeQuick();

		} catch (Exception e) {
			Global.addError("Error090", e);
		}
	}

	private class login_click implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			try {
				clickLogin();
			} catch (Exception e) {
				Global.addError("Error081", e);
			}
		}

	}

	/**
	 * Pauses the gallery before finishing; errors are logged so super.finish still runs.
	 */
	@Override
	public void finish() {
		try {
			if(viewGallery != null){
				viewGallery.pause();
			}
		} catch (Exception e) {
			Global.addError("Error075", e);
		}
		super.finish();
	}

	/**
	 * The gallery resumes with the activity, once loadGallery has created it.
	 */
	@Override
	public void onResume() {
		super.onResume();
        if(viewGallery != null){
            viewGallery.resume();
        }
	}

	/**
	 * The gallery is paused along with the activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
        if(viewGallery != null){
            viewGallery.pause();
        }
	}

	/**
	 * Cleanup errors are swallowed so super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy() {

		try {
			if(viewGallery != null){
				viewGallery.destroy();
			}
			
			if(adapterGroups != null){
				adapterGroups.destroy();
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	public void showAbout(){
		try {
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
		} catch (Exception e) {
		}
	}

    /**
     * Passes the progress to the inherited handling, then also shows it on the main parts
     * container.
     */
    @Override
    public void showProgress(int progress){
        super.showProgress(progress);

        showProgress(R.id.linear_main_parts, progress);
    }

    /**
     * Mirrors showProgress: the inherited hide runs first, then the main parts container is
     * cleared as well.
     */
    @Override
    public void hideProgress(){
        super.hideProgress();

        hideProgress(R.id.linear_main_parts);
    }

	/**
	 * An empty favourites GUID shows the empty-wishlist text instead of the list; otherwise a new
	 * adapter is built on every call.
	 */
	public void reloadWishlist(){
		try {

			String favGUID = Global.getFavGUID();
			if(favGUID.equals("")){
				findViewById(R.id.textWishlist).setVisibility(View.VISIBLE);
				findViewById(R.id.listWishlist).setVisibility(View.GONE);
				return;
			}
			findViewById(R.id.textWishlist).setVisibility(View.GONE);
			findViewById(R.id.listWishlist).setVisibility(View.VISIBLE);

			boolean isMain = false;
			final AdapterMats adapterWishlist = new AdapterMats(this, "", "", "", favGUID, 2, isMain);
			ListView listWishlist = (ListView)findViewById(R.id.listWishlist);
			listWishlist.setAdapter(adapterWishlist);

		} catch (Exception e) {
			Global.addError("Error150", e);
		}
	}

	/**
	 * Same pattern as the wishlist, using the buy-again GUIDs from getBuyagainGUID(-1); an empty
	 * GUID shows the empty text.
	 */
	public void reloadBuyagain(){
		try {

			AppClass.ResBuy resBuy = Global.getBuyagainGUID(-1);
			if(resBuy.guid.equals("")){
				findViewById(R.id.textBuyagain).setVisibility(View.VISIBLE);
				findViewById(R.id.listBuyagain).setVisibility(View.GONE);
				return;
			}
			findViewById(R.id.textBuyagain).setVisibility(View.GONE);
			findViewById(R.id.listBuyagain).setVisibility(View.VISIBLE);

			boolean isMain = false;
			final AdapterMats adapterBuyagain = new AdapterMats(this, "", "", "", resBuy.guid, 3, isMain);
			ListView listBuyagain = (ListView)findViewById(R.id.listBuyagain);
			listBuyagain.setAdapter(adapterBuyagain);

		} catch (Exception e) {
			Global.addError("Error151", e);
		}
	}

	/**
	 * With no offers, both the sale tab and the home sale block are hidden. Otherwise it fills the
	 * sale list, and the home header, tagged 2, jumps to the Sale tab.
	 */
	public void reloadOffers(){
		try {

			String matGUIDList = Global.getOffersGUID();
			if(matGUIDList.equals("")){
				findViewById(R.id.layoutPartSale).setVisibility(View.GONE);
				findViewById(R.id.include_main_home_sale).setVisibility(View.GONE);
				return;
			}

			boolean isMain = false;
			AdapterMats adapterOffers = new AdapterMats(this, "", "", "", matGUIDList, 2, isMain);
			ListView listOffers = (ListView)findViewById(R.id.listSale);
			listOffers.setAdapter(adapterOffers);

			// The home offers view is prepared only when the main interface setting is on.
			if(Setting.isShowMainInterface){
				adapterOffers.setHomeOffers1();
			}

			TextView textHomeSale = (TextView)findViewById(R.id.textHomeSale);
			textHomeSale.setTag(2);
			textHomeSale.setOnClickListener(new part_click());

		} catch (Exception e) {
			Global.addError("Error152", e);
		}
	}

	/**
	 * Hidden when there are no buy-again items; the header, tagged 4, jumps to the buy-again tab.
	 */
	public void reloadHomeBuy(){
		try {

			AppClass.ResBuy resBuy = Global.getBuyagainGUID(3);
			if(resBuy.guid.equals("")){
				findViewById(R.id.include_main_home_buy).setVisibility(View.GONE);
				return;
			}

			boolean isMain = true;
			AdapterMats adapterHomeBuy = new AdapterMats(this, "", "", "", resBuy.guid, resBuy.count, isMain);
			ListView listHomeBuy = (ListView)findViewById(R.id.listHomeBuy);
			listHomeBuy.setAdapter(adapterHomeBuy);

			TextView textHomeBuy = (TextView)findViewById(R.id.textHomeBuy);
			textHomeBuy.setTag(4);
			textHomeBuy.setOnClickListener(new part_click());

		} catch (Exception e) {
			Global.addError("Error153", e);
		}
	}

	/**
	 * Hidden when the count is 0, when the adapter ends up with no rows, or on any error. The
	 * header shows the Groups name of the first item's group and holds that GUID as its tag for
	 * group_click.
	 */
	public void reloadHomeFast(){
		try {

			AppClass.ResBuy resBuy = Global.getFastGUID();
			if(resBuy.count == 0){
				findViewById(R.id.include_main_home_fast).setVisibility(View.GONE);
				return;
			}

			Global.addMes("reloadHomeFast: " + resBuy.count);

			boolean isMain = true;
			AdapterMats adapterHomeFast = new AdapterMats(this, "", "", "", resBuy.guid, resBuy.count, isMain);

			ListView listHomeFast = (ListView)findViewById(R.id.listHomeFast);
			listHomeFast.setAdapter(adapterHomeFast);

			if(adapterHomeFast.rowCountAll == 0){
				findViewById(R.id.include_main_home_fast).setVisibility(View.GONE);
			}

			TextView textHomeFast = (TextView)findViewById(R.id.textHomeFast);
			String groupGUID = adapterHomeFast.getGroupGUID(0);
			textHomeFast.setText(Global.con.getValueGuid("Groups", Global.getFieldName1(), "GUID = '" + groupGUID + "'"));
			textHomeFast.setTag(groupGUID);
			textHomeFast.setOnClickListener(new group_click());

		} catch (Exception e) {
			Global.addError("Error158", e);
			findViewById(R.id.include_main_home_fast).setVisibility(View.GONE);
		}
	}

	/**
	 * Hidden when no GUIDs come back; the header, tagged 1, jumps to the category tab.
	 */
	public void reloadHomeRandom(){
		try {

			AppClass.ResBuy resBuy = Global.getRandomGUID(true, 4);
			if(resBuy.guid.equals("")){
				findViewById(R.id.include_main_home_random).setVisibility(View.GONE);
				return;
			}

			Global.addMes("reloadHomeRandom: " + resBuy.count);

			boolean isMain = true;
			AdapterMats adapterHomeRandom = new AdapterMats(this, "", "", "", resBuy.guid, resBuy.count, isMain);
			ListView listHomeRandom = (ListView)findViewById(R.id.listHomeRandom);
			listHomeRandom.setAdapter(adapterHomeRandom);

			TextView textHomeRandom = (TextView)findViewById(R.id.textHomeRandom);
			textHomeRandom.setTag(1);
			textHomeRandom.setOnClickListener(new part_click());

		} catch (Exception e) {
			Global.addError("Error154", e);
		}
	}

	/**
	 * Same as the random section but with different getRandomGUID arguments and no header link.
	 */
	public void reloadHomeSmart(){
		try {

			AppClass.ResBuy resBuy = Global.getRandomGUID(false, 2);
			if(resBuy.guid.equals("")){
				findViewById(R.id.include_main_home_smart).setVisibility(View.GONE);
				return;
			}

			Global.addMes("reloadHomeSmart: " + resBuy.count);

			boolean isMain = true;
			AdapterMats adapterHomeSmart = new AdapterMats(this, "", "", "", resBuy.guid, resBuy.count, isMain);
			ListView listHomeSmart = (ListView)findViewById(R.id.listHomeSmart);
			listHomeSmart.setAdapter(adapterHomeSmart);

		} catch (Exception e) {
			Global.addError("Error157", e);
		}
	}

	/**
	 * Opens the group whose GUID is the view's tag through adapterGroups; if showGroups has not
	 * created it yet, the exception is logged.
	 */
	private class group_click implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			try {
				String groupGUID = (String)view.getTag();
				adapterGroups.clickGroup(groupGUID);
			} catch (Exception e) {
				Global.addError("Error081", e);
			}
		}
	}

	/**
	 * Back does nothing until showProgram sets isDoubleClose. After that it asks for confirmation:
	 * OK ends the app, Cancel only closes the dialog.
	 */
	@Override
	public void onBackPressed() {

		if(!isDoubleClose){
			return;
		}

		try {

	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(getString(R.string.meg_out_program));
	        builder.setCancelable(false);
	        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                closeAll();
	            }
	        });
	        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();

		} catch (Exception e) {
		}
	}

	/**
	 * Fills in order: gallery, buy-again, wishlist, offers. The four home sections load only when
	 * the main interface setting is on.
	 */
	public void loadAdapterAll(){
		loadGallery();
		reloadBuyagain();
		reloadWishlist();
		reloadOffers();

		if(Setting.isShowMainInterface){
			reloadHomeBuy();
			reloadHomeFast();
			reloadHomeRandom();
			reloadHomeSmart();
		}
	}

	/**
	 * Ends through the inherited finish and then System.exit(0), which stops the whole process
	 * rather than just this activity.
	 */
	@Override
	public void closeAll(){

		super.finish();
		System.exit(0);
	}

}
