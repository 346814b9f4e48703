/*
 * An activity that shows one place on a Google map. Callers use ViewMaps, which stores the title
 * and coordinates in static fields and then starts the activity, and onCreate reads those fields.
 * When the map is ready, a marker for the device's last known position is added if one is
 * available, then a marker for the given place, and the camera animates to it. The
 * LocationListener methods are empty, and no location updates are requested here.
 */
package com.taldavik.shoplibs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class AppMaps extends FragmentActivity implements LocationListener {

    /**
     * Static so that ViewMaps can pass values before the activity exists. They keep the last
     * values set, and a fresh process starts with 0 and null.
     */
    private static double latitude = 0;
    private static double longitude = 0;
    private static String title1;

    private GoogleMap map;

    public static void ViewMaps(Activity act, String title1, double latitude, double longtude) {
        AppMaps.title1 = title1;
        AppMaps.latitude = latitude;
        AppMaps.longitude = longtude;
        // The activity's onCreate reads the static fields, so they must be assigned before this
        // start call, as done above.
        act.startActivity(new Intent(act, AppMaps.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.maps);


        final TextView textTitle = (TextView) this.findViewById(R.id.textTitle);

        textTitle.setText(title1);


        final View imageSearch = this.findViewById(R.id.imageSearch);

        // This screen has no search, so the search icon is hidden.
        imageSearch.setVisibility(View.GONE);


        final LinearLayout linearMenu = (LinearLayout) this.findViewById(R.id.linearMenu);
        linearMenu.setOnClickListener(new menu_click());

        StartSetting();
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * If the map fragment is missing, the cast chain throws and the error is logged. The callback
     * fires once the map is ready, and only then is map non-null.
     */
    private void StartSetting() {
        try {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
                map = googleMap;
                // The current-position marker comes first. It is skipped whenever there is no
                // current location.
                SetNow();
                SetLocation(latitude, longitude, "Branch");
            });
        } catch (Exception e) {
            Global.addError("Error029", e);
        }
    }

    private LatLng getLocation() {
        try {
            // Returns null when neither fine nor coarse location is granted. This method does not
            // ask the user for permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return null;
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // GPS is tried first and the network provider is the fallback. Either may return an
            // old position, or null if none is cached.
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            Global.addError("Error029", e);
            return null;
        }
    }

    private void SetNow() {
        LatLng latLng = getLocation();
        // No current location or map available: skip the marker
        if (latLng == null || map == null)
            return;
        map.addMarker(new MarkerOptions().position(latLng).title("My- lat:" + Double.toString(latLng.latitude) + ", lon:" + Double.toString(latLng.longitude)));
    }

    private void SetLocation(double lat, double lon, String tag) {
        try {
            // SetNow runs before this and returns early while map is null. Here a null map would
            // throw, and the exception is dropped without logging.
            map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(tag));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lon)) // Sets the center of the map
                    .zoom(17.5f) // Sets the zoom
                    .bearing(300) // Sets the orientation of the camera
                    .tilt(50) // Sets the tilt of the camera
                    .build(); // Creates a CameraPosition from the builder
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception ex) {
        }
    }

    /**
     * These empty bodies exist only to satisfy LocationListener, since this activity never
     * registers for updates.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
