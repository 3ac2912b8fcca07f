/*
 * Lets the user choose a point by panning a map: the point under the screen centre is the choice.
 * Each time the camera stops, the centre is reverse-geocoded on one background thread and the
 * address appears in a text view. The select button confirms the choice and returns latitude,
 * longitude and address as strings through setResult. To start, initMap checks Google Play
 * services, gets the map asynchronously, asks for the fine-location permission or offers the
 * location settings, and centres on the GPS fix or the last known location. When the Intent
 * carries "Edit", it centres on the given coordinates. Lifecycle calls are passed on to the
 * MapView, and the geocoding thread is stopped in onDestroy.
 */
package com.torremex.www.shaheen.ordering;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.torremex.www.shaheen.BaseBlackActivity;
import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.utils.AppColors;
import com.torremex.www.shaheen.utils.GPSTracker;
import com.torremex.www.shaheen.utils.TransitionUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapActivity extends BaseBlackActivity implements GoogleMap.OnCameraIdleListener {




    /**
     * Stays null until onMapReady, and stays null for good when Play services are not available.
     */
    private GoogleMap map;
    private MapView mapView;
    private GPSTracker gps;

    private Button selectButton;
    /**
     * Written on the geocoding thread and read on the main thread when the dialog returns the
     * result, hence volatile.
     */
    private volatile String globalAddressStr;

    private TextView addressTextView;

    /**
     * Permission request code, checked again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 17;

    private String permissions[] = { android.Manifest.permission.ACCESS_FINE_LOCATION };

    private ImageView basket,notification;

    /**
     * isEdit is set when the Intent has an "Edit" extra. Then the Latitude and Longitude string
     * extras give the start point.
     */
    private boolean isEdit;
    private double latitudeEdit,longitudeEdit;


    /**
     * Assigned on each call to getLastKnownLocation.
     */
    private LocationManager mLocationManager;

    /**
     * A single thread runs the lookups one at a time, in the order the camera went idle.
     */
    private final ExecutorService geocoding = Executors.newSingleThreadExecutor();

    private void showSelectDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.MapSelect_st);
        builder.content(R.string.MapSelectDesc_st);

        builder.contentColorRes(R.color.black);
        builder.titleColorRes(R.color.black);
        builder.positiveColorRes(R.color.black);
        builder.negativeColorRes(R.color.black);

        builder.positiveText(R.string.oK_st);
        builder.negativeText(R.string.cancel_st);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Before the map is ready there is no point to return yet
                if (map == null) {
                    return;
                }
                Intent intent = new Intent();
                // The coordinates are sent as decimal strings made by string concatenation, not as
                // double extras.
                intent.putExtra("Latitude", "" + map.getCameraPosition().target.latitude);
                intent.putExtra("Longitude", "" + map.getCameraPosition().target.longitude);
                // If no camera-idle lookup has finished yet, globalAddressStr is null and this extra
                // becomes the text "null".
                intent.putExtra("GlobalAddress", "" + globalAddressStr);
                setResult(RESULT_OK, intent);
                finish();
            }

        } );
        // Only the buttons can close the dialog. The negative button has no handler here.
        builder.cancelable(false);
        builder.show();

    }

    private String getAddress(double lat, double lng) {
        String addressText = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

            String address = "No Address";
            if (addresses.size() >= 1) {
                address = addresses.get(0).getAddressLine(0);
                // matches("") is true only for the empty string.
                if (addresses.get(0).getSubLocality() != null && !addresses.get(0).getSubLocality().equals("null") && !addresses.get(0).getSubLocality().matches("")) {
                    address += " " + addresses.get(0).getSubLocality();
                }

            }

            // For example, the line "12 Main St" with the sub-locality "Old Town" gives "12 Main
            // St Old Town".
            addressText += "" + address;

        } catch (Exception e) {
            e.printStackTrace();
        }

        globalAddressStr = addressText;
        return globalAddressStr;
    }

    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getApplicationContext()
                .getSystemService(LOCATION_SERVICE);
        // true limits the list to enabled providers.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            // A smaller accuracy value means a tighter radius, so the most precise cached fix
            // among the providers wins. The result is null when no provider has a fix.
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    private LocationManager locationManager;


    private void bindViews() {
         toolbar = findViewById(R.id.toolbar);
         basket = findViewById(R.id.basket);
         notification = findViewById(R.id.notification);
         mapView = findViewById(R.id.map);
         addressTextView = findViewById(R.id.AddressTextView);
         selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();

            }
        });
    }

    private void setupViews() {
        // Keeps the soft keyboard hidden on this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_map);

        bindViews();
        initMaterialMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // The title comes from a string resource, so no text is passed.
        setToolbarTitle(getResources(), R.string.SelectAddress_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });






        // This screen hides the basket and notification icons that the shared toolbar layout
        // holds.
        basket.setVisibility(View.GONE);
        notification.setVisibility(View.GONE);


    }


    private void initMap() {

        // A new GPSTracker is made each time initMap runs, including the retries after permission
        // or settings.
        gps = new GPSTracker(this);

        try {
            // A failure to initialise is ignored, and the Play services check below decides
            // whether the map loads.
            MapsInitializer.initialize(this);

        } catch (Exception e) {

        }

        int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // When services are unavailable, only a toast is shown and no map is requested, so map
        // stays null and the select dialog's OK does nothing.
        if (status != ConnectionResult.SUCCESS) {
            switch (status) {
                case ConnectionResult.SERVICE_MISSING:
                    Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, GooglePlayServicesUtil.getErrorString(status), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (mapView != null) {
            // The map arrives through a callback, so all map setup waits for onMapReady.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.getUiSettings().setCompassEnabled(false);

                    try {
                        // Move the Google watermark to the top start corner
                        View watermark = mapView.findViewWithTag("GoogleWatermark");
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)watermark.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);

                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START,RelativeLayout.TRUE);
                        watermark.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        // The watermark view is not found if the map layout has changed
                    }

                    // API 23 and above grant location at run time, so the permission is checked
                    // there. Older versions grant it at install time.
                    if (Build.VERSION.SDK_INT > 22) {
                        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (gps.canGetLocation()) {
                                map.setMyLocationEnabled(true);
                                map.getUiSettings().setMyLocationButtonEnabled(true);
                                // A 0,0 position from GPSTracker is taken as having no fix yet, so
                                // the code falls back to the best last known location.
                                if (gps.getLatitude() == 0 && gps.getLongitude() == 0) {
                                    try {
                                        Location location = getLastKnownLocation();
                                        if (location != null) {
                                            // Zoom level 15 centres the camera closely on the
                                            // found position.
                                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                                            map.animateCamera(cameraUpdate);
                                        }
                                    } catch (java.lang.NullPointerException e) {
                                    }
                                } else {
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), 15);
                                    map.animateCamera(cameraUpdate);
                                }
                            } else {
                                showGpsDialog();
                            }
                        } else {
                            // When the user answers, onRequestPermissionsResult runs initMap
                            // again, which asks for the map once more.
                            requestPermissions(permissions, REQUEST_CODE);
                        }

                    } else {
                        if (gps.canGetLocation()) {
                            map.setMyLocationEnabled(true);
                            map.getUiSettings().setMyLocationButtonEnabled(true);
                            if (gps.getLatitude() == 0 && gps.getLongitude() == 0) {
                                try {
                                    Location location = getLastKnownLocation();
                                    if (location != null) {
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                                        map.animateCamera(cameraUpdate);
                                    }
                                } catch (java.lang.NullPointerException e) {
                                }
                            } else {
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), 15);
                                map.animateCamera(cameraUpdate);
                            }
                        } else {
                            showGpsDialog();
                        }
                    }
                    // Registered even when permission is still pending or GPS is off, so the map
                    // can be panned and geocoded without a location fix.
                    map.setOnCameraIdleListener(MapActivity.this);
                    // This animation starts last, so in edit mode the stored point takes over from
                    // any GPS centring above.
                    if (isEdit) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeEdit, longitudeEdit), 15);
                        map.animateCamera(cameraUpdate);
                    }

                }
            });
        }


    }

    @Override
    public void onCameraIdle() {
        // Runs after each pan or zoom settles and geocodes the new centre. The geocoder may ask the
        // network, so the lookups run in turn off the main thread.
        final LatLng target = map.getCameraPosition().target;
        // The target is read on the main thread, where GoogleMap must be used, and only the plain
        // coordinates are passed to the worker.
        geocoding.execute(new Runnable() {
            @Override
            public void run() {
                final String address = getAddress(target.latitude, target.longitude);
                // Views must be updated on the main thread. Since lookups run in turn, their
                // results are posted in the same order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addressTextView.setText("" + address);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the location settings screen opened by showGpsDialog. That screen always
        // answers RESULT_CANCELED, so any return from it retries initMap.
        switch (requestCode) {
            case 1:
                initMap();
                break;
            default:
                // Other request codes are ignored.
                break;
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionUtils.overrideSlideLeft(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra("Edit")) {
            isEdit = true;
            // parseDouble throws when either extra is missing or not a number, so edit callers
            // must send both.
            latitudeEdit = Double.parseDouble(intent.getStringExtra("Latitude"));
            longitudeEdit = Double.parseDouble(intent.getStringExtra("Longitude"));
        } else {
            isEdit = false;
        }

        setupViews();


        // The MapView must get onCreate before getMapAsync in initMap. The other lifecycle methods
        // below pass their calls on as well.
        mapView.onCreate(savedInstanceState);


        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        initMap();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow drops the queued lookups and interrupts the running one.
        geocoding.shutdownNow();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initMap();
            } else {
                // On denial only a toast is shown. The map still works, because onMapReady
                // registered the idle listener after asking.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Passed on to the MapView, which has to follow the activity's lifecycle.
        mapView.onResume();
        super.onResume();

    }


    /**
     * The settings button opens the system location settings with request code 1, and
     * onActivityResult then retries initMap. Cancel finishes the activity with no result set, so
     * the caller gets RESULT_CANCELED.
     */
    public void showGpsDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.EnableGPS_st);
        builder.content(R.string.GPSSittings_st);

        builder.contentColor(AppColors.COLOR_BLACK);
        builder.titleColor(AppColors.COLOR_BLACK);
        builder.positiveColor(AppColors.COLOR_BLACK);
        builder.negativeColor(AppColors.COLOR_BLACK);

        builder.positiveText(R.string.Settings_st);
        builder.negativeText(R.string.cancel_st);

        builder.callback(new MaterialDialog.ButtonCallback(){
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1);

            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
                finish();
            }
        });
        // The user must pick a button, so the screen never stays open with location off and no
        // choice made.
        builder.cancelable(false);
        builder.show();
    }
}
