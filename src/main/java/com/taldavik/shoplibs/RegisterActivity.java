/*
 * Drives one form screen in three modes, chosen by the "indexUpdate" extra: 1 edits the signed-in
 * user's profile with prefilled fields, 2 is titled for password recovery and hides most fields,
 * and any other value registers a new customer. onCreate wires the views and starts optional
 * fingerprint capture and location updates. clickRegister reads and validates the fields in a
 * fixed order, then goRegister either runs the SMS activation-code step or passes everything to
 * Sync.network.sendRegister. The static locationMain is filled by the location listener, read at
 * submit time, and cleared in onDestroy. clickDeleteProfile wipes local tables after a
 * confirmation dialog.
 */
package com.taldavik.shoplibs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbInternet;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Random;

public class RegisterActivity extends BaseActivity {

    private EditText editFirstName;
    private EditText editLastName;
    private EditText editPassword;
    private EditText editConfirmPassword;
    private EditText editEmail;
    private EditText editPhone;
    private EditText editMobile;
    private EditText editAddress;
    private EditText editAddress2;
    private EditText editTwitter;
    private RegionsSpinner spinnerRegions1;
    private RegionsSpinner spinnerRegions2;
    private EditText editCode;
    private TextView textFingerprint;
    private ImageView imageFingerprint;

    /**
     * Empty until a fingerprint check succeeds, then set from Global.getIMEIFingerprint; a failed
     * check resets it to empty. It is passed to every sendRegister call.
     */
    private String macFingerprint = "";
    /**
     * Screen mode from the intent: 1 is profile edit, 2 is password recovery, anything else is new
     * registration. clickRegister skips the name, email, address, phone-count and region checks
     * when it is 2.
     */
    private int indexUpdate=0;

    /**
     * Together with holdSendCode this drives the two-press activation flow: the first press
     * generates and sends a code and sets this flag, and later presses compare editCode against
     * holdSendCode. Nothing in this class resets it, so only one code is generated per screen
     * instance.
     */
    private boolean isSendCode=false;
    private String holdSendCode="";
    /**
     * Static, so the listener and the submit code share one fix. Null means updates have not been
     * requested yet, and startLocation relies on that to avoid registering the listener twice.
     */
    public static AppClass.DbLocation locationMain=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        try {
            Bundle extras = getIntent().getExtras();
            // Bundle.getInt returns 0 when the key is absent, which selects the registration
            // branch below.
            indexUpdate = extras.getInt("indexUpdate");

            findViewById(R.id.imageSearch).setVisibility(View.GONE);
            TextView textTitle=(TextView)findViewById(R.id.textTitle);
            textTitle.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());
            Button buttonRegister=(Button) findViewById(R.id.buttonRegister);
            buttonRegister.setOnLongClickListener(new register_long_clicker());
            Global.setStyleButton(buttonRegister);

            editCode=(EditText) findViewById(R.id.editCode);
            editPhone=(EditText) findViewById(R.id.editPhone);
            editMobile=(EditText) findViewById(R.id.editMobile);
            editAddress=(EditText) findViewById(R.id.editAddress);
            editAddress2=(EditText) findViewById(R.id.editAddress2);
            editFirstName=(EditText) findViewById(R.id.editFirstName);
            editLastName=(EditText) findViewById(R.id.editLastName);
            editPassword=(EditText) findViewById(R.id.editPassword);
            editConfirmPassword=(EditText) findViewById(R.id.editConfirmPassword);
            editEmail =(EditText) findViewById(R.id.editEmail);
            editTwitter=(EditText) findViewById(R.id.editTwitter);
            spinnerRegions1=(RegionsSpinner)findViewById(R.id.spinnerRegions1);
            spinnerRegions1.execute(this);
            spinnerRegions2=(RegionsSpinner)findViewById(R.id.spinnerRegions2);
            spinnerRegions2.execute(this);
            // Hiding both rows pairs with clickRegister, which only reads the spinners when
            // Setting.isShowRegions is true and otherwise sends Global.nullGUID for both regions.
            if(!Setting.isShowRegions)
            {
                findViewById(R.id.layoutRegions1).setVisibility(View.GONE);
                findViewById(R.id.layoutRegions2).setVisibility(View.GONE);
            }

            reloadStyleTitle();

            // Only relabels the title, button and password caption. The field visibility for each
            // mode is set further down, after the Twitter and email settings have been applied.
            if(indexUpdate==1)
            {
                textTitle.setText(R.string.profile_updated);
                buttonRegister.setText(R.string.profile_updated);
                TextView textPasswordEn=(TextView) findViewById(R.id.textPasswordEn);
                textPasswordEn.setText(R.string.new_password);
                findViewById(R.id.textPhoneCorrectly).setVisibility(View.GONE);
                findViewById(R.id.layoutDeleteProfile).setVisibility(View.VISIBLE);
            }
            else if(indexUpdate==2)
            {
                textTitle.setText(R.string.password_recovery);
                buttonRegister.setText(R.string.password_recovery);
                findViewById(R.id.textPhoneCorrectly).setVisibility(View.VISIBLE);
                TextView textPasswordEn=(TextView) findViewById(R.id.textPasswordEn);
                textPasswordEn.setText(R.string.new_password);
                findViewById(R.id.layoutDeleteProfile).setVisibility(View.VISIBLE);
            }
            else
            {
                textTitle.setText(R.string.register);
                findViewById(R.id.textPhoneCorrectly).setVisibility(View.GONE);
            }

            // When Twitter is shown, the email row is hidden and clickRegister takes its "email"
            // value from the Twitter field instead.
            if(Setting.isShowTwitter){
                findViewById(R.id.layoutTwitter).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutEmail).setVisibility(View.GONE);
            }
            if(!TypeApp.typeCompany.getCountry().equals("")){
                findViewById(R.id.layoutCountry).setVisibility(View.VISIBLE);
                TextView editCountry=(TextView) findViewById(R.id.editCountry);
                editCountry.setText(TypeApp.typeCompany.getCountry());
            }

            textFingerprint=(TextView)findViewById(R.id.textFingerprint);
            imageFingerprint=(ImageView) findViewById(R.id.imageFingerprint);
            LinearLayout linearMenu=(LinearLayout) findViewById(R.id.linearMenu);
            linearMenu.setOnClickListener(new menu_click());




            // Runs after the Twitter block, so a disabled email hides the row in any case.
            // clickRegister then builds a placeholder email from the names.
            if(!Setting.isShowEmail){
                findViewById(R.id.layoutEmail).setVisibility(View.GONE);
            }

            if(!Setting.phoneHintShop.equals(""))
            {
                editPhone.setHint(Setting.phoneHintShop);
            }

            // Password recovery keeps only the phone, password and code rows visible. This runs
            // after the settings-driven blocks so it overrides them.
            if(indexUpdate==2)
            {
                findViewById(R.id.layoutFirstNameEn).setVisibility(View.GONE);
                findViewById(R.id.layoutLastNameEn).setVisibility(View.GONE);
                findViewById(R.id.layoutEmail).setVisibility(View.GONE);
                findViewById(R.id.layoutTwitter).setVisibility(View.GONE);
                findViewById(R.id.layoutAddress).setVisibility(View.GONE);
                findViewById(R.id.layoutAddress2).setVisibility(View.GONE);
                findViewById(R.id.layoutRegions1).setVisibility(View.GONE);
                findViewById(R.id.layoutRegions2).setVisibility(View.GONE);
                findViewById(R.id.layoutLastNameEn).setVisibility(View.GONE);
            }
            else if(indexUpdate==1)
            {
                // The phone is shown but disabled, so the number tied to the account cannot be
                // changed in profile mode.
                editPhone.setText(Global.userInfo.phone);
                editPhone.setEnabled(false);

                String userName=Global.userInfo.getName();
                // Splits at the first space: "Ann Marie Lee" gives first name "Ann" and last name
                // "Marie Lee". A name with no space, or one that starts with a space (indexOf
                // returns 0), goes entirely into the first-name field.
                if(userName.indexOf(" ")>0)
                {
                    int spaceIndex=userName.indexOf(" ");
                    editFirstName.setText(userName.substring(0, spaceIndex));
                    editLastName.setText(userName.substring(spaceIndex+1, userName.length()));
                }
                else
                {
                    editFirstName.setText(userName);
                }
                editAddress.setText(Global.userInfo.address1);
                editAddress2.setText(Global.userInfo.address2);
                spinnerRegions1.setGUID(Global.userInfo.addy1GUID);
                spinnerRegions2.setGUID(Global.userInfo.addy2GUID);

                editEmail.setText(Global.userInfo.email);
            }

            // Requires both the setting and API 23 or later. startFingerprint repeats the version
            // check for its own callers.
            if(Setting.isUseFingerprint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                findViewById(R.id.layoutFingerprint).setVisibility(View.VISIBLE);
                startFingerprint();
            }

            // Requested on every open; startLocation returns early when updates are already
            // running.
            startLocation();


        } catch (Exception e) {
            Global.addError("Error096",e);
        }
    }

    /**
     * Long press on the register button. When ArbDeveloper.isApp is true, it fills every field
     * with random sample values and turns off phone activation, so goRegister skips the SMS step.
     * It returns true to consume the press.
     */
    private class register_long_clicker implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View view) {
            try {
                if(ArbDeveloper.isApp){
                    TypeApp.typeCompany.isActivationPhone =false;
                    Random random = new Random();
                    editFirstName.setText("First"+Integer.toString(random.nextInt(100)));
                    editLastName.setText("Last"+Integer.toString(random.nextInt(100)));
                    editPassword.setText("00000");
                    editConfirmPassword.setText("00000");
                    editEmail.setText(Integer.toString(random.nextInt(10000)) + "@gamil.com");
                    // "0" plus two random numbers below 1,000,000, so the length varies: 4521 and
                    // 983002 give "04521983002". The same value goes into the mobile field.
                    String textPhone="0"+Integer.toString(random.nextInt(1000000))+Integer.toString(random.nextInt(1000000));
                    editPhone.setText(textPhone);
                    editMobile.setText(textPhone);
                    editAddress.setText("Address1_"+Integer.toString(random.nextInt(10000)));
                    editAddress2.setText("Address2_"+Integer.toString(random.nextInt(10000)));
                }
            }catch (Exception e) {
                Global.addError("Error103",e);
            }
            return true;
        }
    }

    /**
     * Checks stop at the first failure and show a single message. The order is: password set and
     * confirmed, phone present, then name, email and address (all skipped in mode 2), phone length
     * against Setting.countPhone (skipped in mode 2), then a minimum of 6 characters. Regions are
     * checked last.
     */
    public void clickRegister(View view) {
        try {
            String latitude="";
            String longitude="";

            // locationMain is made when updates start; until the first fix it holds 0, 0
            if(locationMain!=null && (locationMain.lat!=0 || locationMain.lon!=0))
            {
                latitude=Double.toString(locationMain.lat);
                longitude=Double.toString(locationMain.lon);
            }
            else
            {
                // With no fix yet, latitude and longitude are sent as empty strings. This call
                // only retries the listener setup or the permission request so that a later press
                // can have coordinates; its result is ignored.
                startLocation();
            }

            String firstName=editFirstName.getText().toString().trim();
            String lastName=editLastName.getText().toString().trim();
            String password=editPassword.getText().toString().trim();
            String confirmPassword=editConfirmPassword.getText().toString().trim();
            String email="";
            if(Setting.isShowTwitter)
                email=editTwitter.getText().toString().trim();
            else
                email=editEmail.getText().toString().trim();
            String phone=editPhone.getText().toString().trim();
            String mobile=editMobile.getText().toString().trim();
            String address1=editAddress.getText().toString().trim();
            String address2=editAddress2.getText().toString().trim();
            String guidAddy1 = Global.nullGUID;
            String guidAddy2 = Global.nullGUID;

            // Produces a value such as "AnnLee@", which always contains "@". The empty-email check
            // below therefore never fires when email is hidden.
            if (!Setting.isShowEmail)
            {
                email=firstName+lastName+"@";
            }
            if (password.equals("") || !password.equals(confirmPassword)) {
                Global.showMes(R.string.please_make_sure_your_password);
            } else if (phone.equals("")) {
                Global.showMes(R.string.please_make_sure_your_phone);
            } else if (indexUpdate!=2 && (firstName.equals("") || lastName.equals(""))) {
                Global.showMes(R.string.please_make_sure_your_name);
            } else if(indexUpdate!=2 && email.equals("")){
                Global.showMes(R.string.please_make_sure_your_email);
            }else if(indexUpdate!=2 && address1.equals("")){
                Global.showMes(R.string.please_make_sure_your_address);
            }
            else if (Setting.countPhone!=0 && phone.length()!= Setting.countPhone && indexUpdate!=2) {
                Global.showMes(R.string.phone_number_incorrect);
            }
            else if (phone.length()<6) {
                Global.showMes(R.string.phone_number_incorrect);
            }
            else {
                // The first region must be chosen. The second is required only when a second
                // address was typed, so an empty address2 with a nullGUID second region passes.
                if(indexUpdate!=2 && Setting.isShowRegions){
                    guidAddy1=spinnerRegions1.getGUID();
                    guidAddy2=spinnerRegions2.getGUID();
                    if (guidAddy1.equals(Global.nullGUID)) {
                        Global.showMes(R.string.please_make_sure_your_region);
                    }
                    else if(guidAddy2.equals(Global.nullGUID) && !address2.equals("")){
                        Global.showMes(R.string.please_make_sure_your_region);
                    }
                    else
                        goRegister(password,firstName, lastName, email,
                                phone, mobile, address1, address2, guidAddy1, guidAddy2,
                                latitude, longitude);
                }
                else
                    goRegister(password,firstName, lastName, email,
                            phone, mobile, address1, address2, guidAddy1, guidAddy2,
                            latitude, longitude);
            }
        } catch (Exception e) {
            Global.addError("Error097",e);
        }
    }

    /**
     * An empty mobile falls back to the phone, and that number receives the activation SMS.
     */
    private void goRegister(String password, final String firstName, final String lastName, final String email,
                            final String phone, String mobile, final String address1, final String address2,
                            final String region1, final String region2,
                            final String latitude, final String longitude
    )
    {
        if(mobile.equals("")){
            mobile=phone;
        }
        // the first press sends an activation code by SMS, the next one checks the entered code
        if(TypeApp.typeCompany.isActivationPhone ){
            String codeEnter=editCode.getText().toString();
            if(!isSendCode)
            {
                // Two daily slots hold the dates of the last sends. When both equal today, two
                // codes have already gone out today and a third is refused. If ArbDeveloper.isApp
                // is true, the message is shown but the send continues.
                if(Setting.getActivationPhone1().equals(ArbSQLGlobal.getDateNow())
                    &&  Setting.getActivationPhone2().equals(ArbSQLGlobal.getDateNow()))
                {
                    Global.showMes(R.string.can_not_send_message_during_day);
                    if(!ArbDeveloper.isApp)
                        return;
                }

                // The code is stored before the SMS thread starts, because sendMessageCode reads
                // holdSendCode from the field and the next press compares against it.
                holdSendCode=getCodeActive();
                findViewById(R.id.textCodeActive).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutCode).setVisibility(View.VISIBLE);
                isSendCode=true;
                // Fills slot 1 first. If slot 1 already holds today, the second send of the day
                // goes to slot 2. On a new day, slot 1 no longer matches today and is overwritten,
                // while slot 2 keeps its older date.
                if(Setting.getActivationPhone1().equals(ArbSQLGlobal.getDateNow()))
                    Setting.setActivationPhone2(ArbSQLGlobal.getDateNow());
                else
                    Setting.setActivationPhone1(ArbSQLGlobal.getDateNow());
                sendMessageCode(mobile);
                // Returns so registration waits for the user to type the code and press again.
                return;
            }
            else if(codeEnter.equals("") || !codeEnter.equals(holdSendCode)){
                editCode.setText("");
                Global.showMes(R.string.please_check_activation_code);
                return;
            }
        }


        // Reached when activation is off or the entered code matched. indexUpdate is passed along
        // with the fields, so this one call serves all three modes.
        Sync.network.sendRegister(this, firstName, lastName, password, email, phone, mobile, address1, address2, region1, region2, latitude, longitude, macFingerprint,indexUpdate);
    }

    /**
     * Registers three callbacks before excute starts the check. Success shows the "true" image and
     * stores the device value in macFingerprint. Failure shows the "false" image and clears it. A
     * report that fingerprints are unsupported hides the whole fingerprint row.
     */
    public void startFingerprint() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textFingerprint.setText(R.string.mes_not_support_versions_android);
            } else{
                textFingerprint.setText(R.string.mes_please_press_fingerprint_button);
                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_wait);

                ArbFingerprint fingerprint=new ArbFingerprint();
                fingerprint.setOnSetMes(new ArbFingerprint.OnSetMes() {
                    @Override
                    public void onSetMes(String mes) {
                        try {
                            textFingerprint.setText(mes);
                        }catch (Exception e){Global.addError("Error098",e);}
                    }
                });
                fingerprint.setOnSetFingerprint(new ArbFingerprint.OnSetFingerprint() {
                    @Override
                    public void onSetFingerprint(boolean isCheck, String mes) {
                        try {
                            if(isCheck){
                                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                                textFingerprint.setText(mes);
                                macFingerprint = Global.getIMEIFingerprint(RegisterActivity.this);
                            }else{
                                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                                textFingerprint.setText(mes);
                                macFingerprint="";
                            }
                        }catch (Exception e){Global.addError("Error099",e);}
                    }
                });
                fingerprint.setOnSetSupportFingerprint(new ArbFingerprint.OnSetSupportFingerprint() {
                    @Override
                    public void onSetSupportFingerprint(boolean isSupport) {
                        try {
                            if(!isSupport) {
                                findViewById(R.id.layoutFingerprint).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Global.addError("Error100", e);
                        }
                    }
                });
                fingerprint.excute(this);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Appends one SecureRandom digit from 0 to 9 per loop until there are six. Leading zeros are
     * kept: digits 0,4,7,1,9,2 give "047192". It is a String so it compares directly with the
     * editCode text.
     */
    private String getCodeActive(){
        Random random = new SecureRandom();
        String result="";

        while (result.length()<6){
            result+=Integer.toString(random.nextInt(10));
        }
        return result;
    }

    /**
     * Tapping the menu area closes the screen.
     */
    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * The HTTP request runs on a background thread. Progress is shown first and hidden in finally,
     * so it clears even when the request throws. The text and phone are URL-encoded as UTF-8 with
     * unicode=1, the login comes from TypeApp.typeCompany, and the service's reply is logged
     * through Global.addMes.
     */
    private void sendMessageCode(final String phone){
        showProgress(R.string.regiser_wait);
        new Thread() {
            public void run() {
                try {
                    String text=RegisterActivity.this.getString(R.string.your_activation_code_is)+
                            ": "+RegisterActivity.this.holdSendCode+".";
                    text+= RegisterActivity.this.getString(R.string.close_message_enter_code_activate_account);
                    Global.addMes(ArbInternet.getURL("https://www.textmagic.com/app/api?username="+
                            TypeApp.typeCompany.activationPhoneUser+
                            "&password="+
                            TypeApp.typeCompany.activationPhonePass+
                            "&cmd=send&text="+URLEncoder.encode(text,"UTF-8")+
                            "&phone="+URLEncoder.encode(phone,"UTF-8")+"&unicode=1",
                        "",false));
                }catch (Exception e){Global.addError("Error102",e);}
                finally {
                    hideProgress();
                }
            }
        }.start();
    }

    /**
     * Returns false only when coarse location is not granted and no rationale is due, after asking
     * for permission. When a rationale is due it returns true without asking. When permission is
     * granted, locationMain is created before the listeners are registered, so the callbacks
     * always have an object to write into.
     */
    public boolean startLocation()
    {
        try{
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Global.addMes("startLocation:00");
                if(locationMain!=null)
                    return true;
                Global.addMes("startLocation:01");
                locationMain = new AppClass.DbLocation();
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // The GPS and network providers feed the same listener, each at most every 1000 ms
                // and 10 m. Whichever reports last sets the stored position.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mLocationListener);
                Global.addMes("startLocation:02");
                return true;
            } else {
                Global.addMes("startLocation:10");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    return true;
                } else {
                    permissionACCESS_COARSE_LOCATION();
                    return false;
                }
            }
        }
        catch(SecurityException e){
            // A SecurityException from requestLocationUpdates is logged, and the method still
            // returns true.
            Global.addError("Error091",e);
        }
        return true;
    }

    /**
     * Writes each reported position into the static locationMain, which clickRegister reads. The
     * three status callbacks are intentionally empty.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            try{
                if(location==null)
                {
                    Global.addMes("LOCATION:Null");
                    return;
                }
                Global.addMes("LOCATION:00");
                Global.addMes("Latitude: "+Double.toString(location.getLatitude()));
                Global.addMes("Longitude: "+Double.toString(location.getLongitude()));
                locationMain.lat= location.getLatitude();
                locationMain.lon =location.getLongitude();
            }catch (Exception e) {
                Global.addError("Error092",e);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


    /**
     * Removes the listener from both providers registered in startLocation.
     */
    @Override
    protected void onDestroy() {
        // cleared, so that the next screen starts the updates again
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        locationMain = null;
        super.onDestroy();
    }

    /**
     * Passes the fine location permission first and then the coarse one to BaseActivity's
     * checkPermission. Errors are logged, not rethrown.
     */
    private void permissionACCESS_COARSE_LOCATION(){
        try
        {
            checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        catch (Exception e) {
            Global.addError("Error093",e);
        }
    }

    /**
     * Calls the base version, then the two-argument overload with R.id.include_register, so the
     * progress also appears inside this screen's included register layout. hideProgress below
     * mirrors this for the same id.
     */
    @Override
    public void showProgress(int SID) {
        super.showProgress(SID);
        showProgress(R.id.include_register,SID);
    }
    @Override
    public void hideProgress() {
        super.hideProgress();
        hideProgress(R.id.include_register);
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it. OK deletes all rows from the
     * local tables, clears the stored customerGUID, then calls Global.act.closeAll(). If any
     * statement throws, the remaining steps are skipped and the error is logged.
     */
    public void clickDeleteProfile(View view) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.meg_sure_delete_profile));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try{
                        Global.con.execute("delete from Images");
                        Global.con.execute("delete from Random");
                        Global.con.execute("delete from Buy");
                        Global.con.execute("delete from Fav");
                        Global.con.execute("delete from HistoryItems");
                        Global.con.execute("delete from ShopItems");
                        Global.con.execute("delete from ShopItems");
                        Setting.setStr("customerGUID", "");
                        Global.act.closeAll();
                    }
                    catch (Exception e)
                    {
                        Global.addError("Error093",e);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        catch (Exception e) {
            Global.addError("Error093",e);
        }
    }

}
