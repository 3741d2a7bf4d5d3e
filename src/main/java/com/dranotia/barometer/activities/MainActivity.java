/*
 * Runs the launcher screen, a three-tab pager for pressure, altitude and weather, on top of
 * BaseActivity's start-up. onCreate builds the barometer manager, GPS tracker and elevation
 * manager around one shared ElevationModel and PressureAveragingFilter, and registers this
 * activity as their listener for pressure, altitude, location, address and weather. Readings go
 * into the PressureCalculator singleton and into fields of this activity. Most callbacks then post
 * to the UI thread to update whichever tab fragments instantiateItem has captured. onResume and
 * onPause start and stop sensor and GPS updates, and onDestroy undoes the tracking and the
 * receiver registration done elsewhere.
 */
package com.dranotia.barometer.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ads.banner.ConsentBannerController;
import app.altimeter.AltimeterFragment;
import app.altimeter.PressureFragment;
import app.altimeter.WeatherFragment;
import app.base.BaseActivity;
import app.config.DeviceUtils;
import app.dialog.AboutDialog;
import app.dialog.AppSettingsDialogFragment;
import app.location.AppRegistry;
import app.location.BarometerManager;
import app.location.ElevationManager;
import app.location.GpsTracker;
import app.pressure.PressureAveragingFilter;
import app.pressure.LocationUpdateFilter;
import app.pressure.PressureCalculator;
import app.pressure.ViewColorUtils;
import app.weather.LocationData;
import com.dranotia.barometer.R;
import listener.AddressListener;
import listener.GpsStatusListener;
import listener.PointListener;
import listener.SignalListener;
import listener.TrackListener;
import listeners.AltitudeListener;
import listeners.PressureListener;
import listeners.WeatherListener;
import location.NmeaModel;
import location.Sample;
import provider.ErrorInfo;
import settings.DistanceSettings;
import settings.IntervalSettings;
import settings.SatelliteSettings;
import settings.TimeSettings;
import sources.ElevationSourceType;
import tracking.ElevationModel;

import java.util.Date;

/**
 * The launcher screen: the barometer, altimeter and weather tabs under BaseActivity's start-up,
 * ads, consent, side menu and billing. It runs the sensors and services and hands their readings
 * to the tabs.
 */
public class MainActivity extends BaseActivity implements PressureListener, AltitudeListener, TrackListener,
        SignalListener, GpsStatusListener, PointListener, AddressListener, WeatherListener {

    /**
     * AdMob (1), billing (4), exit dialog (32), A4U download (64), recommendations (128), launcher
     * splash (256) with interstitial (512), side menu (1024), UMP consent with the own banner
     * (4096) and the in-app update check (32768).
     */
    static final int FLAGS = 1 | 4 | 32 | 64 | 128 | 256 | 512 | 1024 | 4096 | 32768;

    /**
     * Recommendations (1), exit dialog (2), banner and splash interstitial (4), launcher splash (8).
     */
    static final int DEFAULT_FEATURES = 1 | 2 | 4 | 8;

    /**
     * Asked by the help dialogs for the location that sea-level pressure needs.
     */
    static final int REQUEST_LOCATION = 108;

    /**
     * Asked when tracking needs the location permission.
     */
    static final int REQUEST_TRACKING = 109;

    /**
     * The premium screen answers 17 for an hour of premium and 27 for premium bought.
     */
    static final int REQUEST_PREMIUM = 110;
    /**
     * onActivityResult accepts either code under REQUEST_PREMIUM, but only RESULT_PREMIUM rebuilds
     * the banner and the side menu.
     */
    static final int RESULT_TEMPORARY_PREMIUM = 17;
    static final int RESULT_PREMIUM = 27;
    /**
     * Side menu item ids: buildMenuItems adds these entries and onMenuItemSelected dispatches on
     * them, beside the literal 1400 used for settings.
     */
    static final int MENU_PREMIUM = 1500;
    static final int MENU_ABOUT = 1600;

    /**
     * Broadcast actions handled by locationReceiver. onCreate registers for them as not exported,
     * so broadcasts from other apps are not delivered.
     */
    static final String ACTION_REQUEST_GPS_PERMISSION = "com.dranotia.skitracker.REQUEST_GPS_PERMISSION";
    static final String ACTION_NO_GPS_DIALOG = "com.dranotia.skitracker.NO_GPS_DIALOG";

    /**
     * Shared by the barometer manager, the GPS tracker and the elevation manager. onLocation
     * writes each position into it before passing it to the averaging filter.
     */
    private final ElevationModel elevationModel = new ElevationModel();
    private final PressureState pressureState = new PressureState();
    /**
     * Built with this activity and passed to all three managers as their sample callback.
     */
    private PressureAveragingFilter trackCallback;
    private BarometerManager barometerManager;
    private GpsTracker gpsTracker;
    private ElevationManager elevationManager;
    private WeatherFragment weatherFragment;
    private LocationData weather;
    private Date lastUpdateDate;
    private ViewPager pager;
    private PressureFragment pressureFragment;
    private AltimeterFragment altimeterFragment;
    private boolean permissionAsked;
    /**
     * Starts at -1 and keeps the last known value when a later fix has no accuracy.
     */
    private float accuracy = -1;
    private float speed = -1;
    /**
     * Sentinel held until the first onAverageUpdated. It is copied as-is into the arguments of
     * newly created altimeter and weather tabs.
     */
    private double altitude = -9998;
    /**
     * The last address from onAddress, empty before the first one. New altimeter and weather tabs
     * receive it in their arguments.
     */
    private String address = "";

    /**
     * Lets other components of the app ask this screen for the location permission or the GPS-off
     * dialog.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REQUEST_GPS_PERMISSION.equals(intent.getAction())) {
                // Goes through the permissionAsked guard, so a second request during this
                // activity's life is dropped.
                requestTrackingPermission();
            } else if (ACTION_NO_GPS_DIALOG.equals(intent.getAction())) {
                showGpsOffDialog();
            }
        }
    };
    /**
     * The reference pressure and its timestamp. loadCalibration refreshes them from the preference
     * keys of the pressure kind currently chosen.
     */
    private float calibratedPressure;
    private long calibrationTime;

    /**
     * What the barometer tab shows: sea-level pressure once one is known and chosen (or when there
     * is no sensor), the station pressure otherwise.
     */
    public class PressureState {
        /**
         * Any positive sea-level pressure counts, whether it was reduced from the local sensor or
         * came from another source in onPressureChanged.
         */
        public boolean hasHistory() {
            return PressureCalculator.getInstance().getSeaLevelPressure() > 0;
        }

        /**
         * Without a sensor, the sea-level value is shown whenever one exists, whatever the
         * pressure_normalized setting says. With a sensor, that setting decides.
         */
        public boolean isNormalized() {
            return hasHistory() && (!hasBarometerSensor()
                    || DeviceUtils.getPreferences(MainActivity.this).getBoolean("pressure_normalized", false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before setupActivity and setContentView inflate any views, or
        // those views keep the default theme.
        setTheme(ViewColorUtils.getThemeResId(this));
        // the settings' defaults, such as the premium views being on, hold before the settings
        // screen is first opened
        androidx.preference.PreferenceManager.setDefaultValues(this, R.xml.pref_headers_barometer, false);
        setupActivity(savedInstanceState, FLAGS, 0, DEFAULT_FEATURES);
        trackCallback = new PressureAveragingFilter(this);
        barometerManager = new BarometerManager(this, elevationModel, trackCallback, this, this, false);
        AppRegistry.getInstance().getBarometerStatus().setEnabled(true);
        // Needs barometerManager from the line above, because hasBarometerSensor reads it. The
        // calculator is enabled only on devices with a pressure sensor.
        PressureCalculator.getInstance().setEnabled(hasBarometerSensor());
        setContentView(R.layout.activity_main);
        // Must follow setContentView, since setupTabs looks up the pager and the tab views in
        // activity_main.
        setupTabs();
        IntentFilter filter = new IntentFilter(ACTION_REQUEST_GPS_PERMISSION);
        filter.addAction(ACTION_NO_GPS_DIALOG);
        // Unregistered in onDestroy. Both actions share this one filter.
        ContextCompat.registerReceiver(this, locationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The activity is passed as the context and then again as each of the six listeners.
        gpsTracker = new GpsTracker(this, elevationModel, trackCallback, new TimeSettings(2), new SatelliteSettings(1),
                new DistanceSettings(5), new IntervalSettings(60), this, this, this, this, this, this);
        gpsTracker.setSpeedEnabled(true);
        // Takes barometerManager, so it has to be built after it. It shares the same model and
        // averaging filter.
        elevationManager = new ElevationManager(this, barometerManager, elevationModel, trackCallback, this, this, this);
        // 10 * 60 * 1000 gives 600000, ten minutes in milliseconds, for elevation and network
        // lookups. Sea level and weather below use 30 * 60 * 1000, which is 1800000.
        elevationManager.setElevationFilter(new LocationUpdateFilter(10 * 60 * 1000L, 500));
        elevationManager.setNetworkFilter(new LocationUpdateFilter(10 * 60 * 1000L, 1000));
        elevationManager.setSeaLevelFilter(new LocationUpdateFilter(30 * 60 * 1000L, 5000));
        elevationManager.setWeatherFilter(new LocationUpdateFilter(30 * 60 * 1000L, 5000));
    }

    private void requestTrackingPermission() {
        if (!permissionAsked) {
            permissionAsked = true;
            // Asks for both fine and coarse location. The answer arrives in
            // onRequestPermissionsResult under REQUEST_TRACKING.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_TRACKING);
        }
    }

    private void showGpsOffDialog() {
        // The positive button opens the system location settings, and cancel just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.gps_off_title)
                .setMessage(R.string.gps_off_message)
                .setPositiveButton(R.string.gps_off_settings, (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void setupTabs() {
        pager = findViewById(R.id.pager);
        // The fragment manager reuses existing fragments by position, so getItem runs only when no
        // fragment exists yet. Its arguments are a snapshot taken at creation, and later readings
        // reach the tabs through the fields set in instantiateItem.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Position 0 is pressure, 1 is altimeter and 2 is weather, matching the order of
                // the tab ids in setupTabs.
                return 3;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 2) {
                    // Refreshes calibratedPressure and calibrationTime so the values put into the
                    // arguments match the chosen pressure kind.
                    loadCalibration();
                    Bundle arguments = new Bundle();
                    arguments.putString("address", address);
                    arguments.putDouble("altitude", altitude);
                    // When getShownPressure returns -1 (no reading), the tab receives -9999
                    // instead.
                    arguments.putDouble("pressure", getShownPressure() > 0 ? getShownPressure() : -9999);
                    arguments.putFloat("calibrated_pressure", calibratedPressure);
                    arguments.putLong("calibrated_pressure_time", calibrationTime);
                    // Network availability at the moment the tab is created, not tracked
                    // afterwards.
                    arguments.putBoolean("is_online", isWeatherEnabled());
                    arguments.putParcelable("weather_model", weather);
                    WeatherFragment fragment = new WeatherFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                if (position == 1) {
                    Bundle arguments = new Bundle();
                    arguments.putDouble("altitude", altitude);
                    arguments.putString("address", address);
                    AltimeterFragment fragment = new AltimeterFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                PressureFragment fragment = new PressureFragment();
                // Without a reading the tab shows the last one it saved.
                if (getShownPressure() > 0) {
                    Bundle arguments = new Bundle();
                    arguments.putDouble("pressure", getShownPressure());
                    fragment.setArguments(arguments);
                }
                return fragment;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull android.view.ViewGroup container, int position) {
                // super returns either a fragment restored after recreation or a new one from
                // getItem. Capturing the fragment here keeps the fields set in both cases, which
                // capturing in getItem alone would miss.
                Object item = super.instantiateItem(container, position);
                if (item instanceof PressureFragment) {
                    pressureFragment = (PressureFragment) item;
                } else if (item instanceof AltimeterFragment) {
                    altimeterFragment = (AltimeterFragment) item;
                } else if (item instanceof WeatherFragment) {
                    weatherFragment = (WeatherFragment) item;
                }
                return item;
            }
        });
        // Listed in pager order, so each tab's index is also its page position.
        int[] tabs = {R.id.tabPressure, R.id.tabAltitude, R.id.tabWeather};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            findViewById(tabs[i]).setOnClickListener(v -> selectTab(position));
        }
    }

    public void selectTab(int position) {
        // Positions beyond the adapter's count are ignored. The switch happens without a smooth
        // scroll.
        if (position < pager.getAdapter().getCount()) {
            pager.setCurrentItem(position, false);
        }
    }

    public ConsentBannerController getConsentController() {
        return getConsentManager();
    }

    public PressureState getPressureState() {
        return pressureState;
    }

    /**
     * Only valid once onCreate has built barometerManager.
     */
    public boolean hasBarometerSensor() {
        return barometerManager.isSensorAvailable();
    }

    public ElevationManager getElevationManager() {
        return elevationManager;
    }

    public BarometerManager getPressureManager() {
        return barometerManager;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Weather comes from network services.
     */
    public boolean isWeatherEnabled() {
        return DeviceUtils.isNetworkAvailable(this);
    }

    public boolean isPressureEnabled() {
        return isPressureAvailable();
    }

    public boolean isAltitudeEnabled() {
        return isAltitudeAvailable();
    }

    public GpsTracker getAltitudeManager() {
        return gpsTracker;
    }

    public boolean isAltitudeAvailable() {
        // GPS or the barometer alone is enough to offer altitude.
        return gpsTracker.isAvailable() || hasBarometerSensor();
    }

    /**
     * The accuracy of the last position (m), -1 before one.
     */
    public float getAccuracy() {
        return accuracy;
    }

    /**
     * An altitude is on screen, so the no-fix help is not needed.
     */
    public void onAltitudeShown() {
        if (altimeterFragment != null) {
            altimeterFragment.hideHelpProgress();
        }
    }

    public boolean isPressureAvailable() {
        // Stored sea-level history keeps the pressure view usable on devices without a sensor.
        return hasBarometerSensor() || pressureState.hasHistory();
    }

    /**
     * Reads the stored reference of the pressure kind now shown.
     */
    public void loadCalibration() {
        SharedPreferences preferences = DeviceUtils.getPreferences(this);
        // Each pressure kind keeps its own reference. With pressure_normalized on, the keys read
        // are calibrated_pressure_normalized and calibrated_time_normalized. Missing keys give 0.
        String suffix = preferences.getBoolean("pressure_normalized", false) ? "_normalized" : "";
        calibratedPressure = preferences.getFloat("calibrated_pressure" + suffix, 0);
        calibrationTime = preferences.getLong("calibrated_time" + suffix, 0);
    }

    public float getCalibratedPressure() {
        return calibratedPressure;
    }

    public void setCalibratedPressure(float calibratedPressure) {
        this.calibratedPressure = calibratedPressure;
    }

    public long getCalibrationTime() {
        return calibrationTime;
    }

    public void setCalibrationTime(long calibrationTime) {
        this.calibrationTime = calibrationTime;
    }

    /**
     * The pressure the barometer tab shows (hPa) with the calibration offset of the settings, or
     * -1 while there is none.
     */
    private double getShownPressure() {
        PressureCalculator calculator = PressureCalculator.getInstance();
        // Example: with normalized display, a sea-level value of 1013.2 and a
        // calibration_preference of 1.5 return 1014.7.
        double pressure = pressureState.isNormalized() ? calculator.getSeaLevelPressure() : calculator.getStationPressure();
        // Checked before the offset is added, so a calibration cannot turn a missing reading into
        // a positive one.
        if (pressure <= 0) {
            return -1;
        }
        return pressure + DeviceUtils.getPreferences(this).getFloat("calibration_preference", 0);
    }

    @Override
    public void onPressureChanged(double pressure, ElevationSourceType source) {
        PressureCalculator calculator = PressureCalculator.getInstance();
        // A local sensor reading is station pressure. It is reduced to sea level with the
        // calculator's altitude and temperature only once an altitude is known (-9999 means none).
        // Readings from other sources are stored as sea-level pressure directly.
        if (source == ElevationSourceType.BAROMETER_LOCAL) {
            calculator.setStationPressure(pressure);
            if (calculator.getAltitude() != -9999) {
                calculator.setSeaLevelPressure(calculator.reduceToSeaLevel(pressure, calculator.getAltitude(), calculator.getTemperature()));
            }
        } else {
            calculator.setSeaLevelPressure(pressure);
        }
        // Fragment updates are posted to the UI thread and skipped for tabs that are not created
        // or not attached yet.
        runOnUiThread(() -> {
            if (pressureFragment != null && pressureFragment.isAdded()) {
                pressureFragment.onPressureUpdate(getShownPressure());
            }
            if (weatherFragment != null && weatherFragment.isAdded() && getShownPressure() > 0) {
                // Reloaded on every reading because the chosen pressure kind, and so the
                // calibration keys, may have changed.
                loadCalibration();
                weatherFragment.showPressure(getShownPressure(), calibratedPressure, calibrationTime);
            }
        });
    }

    @Override
    public void onWeatherChanged(LocationData weather) {
        runOnUiThread(() -> {
            // A null report keeps the previous weather and its time, but the tab is still redrawn
            // with the weather it already had.
            if (weather != null) {
                this.weather = weather;
                lastUpdateDate = new Date();
            }
            if (weatherFragment != null && weatherFragment.isAdded() && this.weather != null) {
                weatherFragment.showWeather(this.weather);
            }
        });
    }

    /**
     * The altitude of the location sources, which sea-level pressure is reduced with.
     */
    @Override
    public void onAltitude(float altitude) {
        // Values at or below -9000 are skipped, so sentinels such as -9999 never replace the
        // altitude used for sea-level reduction.
        if (altitude > -9000) {
            PressureCalculator.getInstance().setAltitude(altitude);
        }
    }

    /**
     * The three elevation callbacks here are required by the interfaces but unused on this screen.
     */
    @Override
    public void onNetworkElevationChanged(double elevation, double latitude, double longitude) {
    }

    @Override
    public void onElevationUnavailable(Location location) {
    }

    @Override
    public void onBarometricAltitudeChanged(double altitude, boolean calibrated) {
    }

    /**
     * The altimeter shows the weighted average of the GPS, network and barometric altitudes.
     */
    @Override
    public void onAverageUpdated(float average) {
        runOnUiThread(() -> {
            // Kept so that tabs created later start from the latest average.
            altitude = average;
            if (altimeterFragment != null && altimeterFragment.isAdded()) {
                altimeterFragment.setAltitude(average, false, false);
            }
            if (weatherFragment != null && weatherFragment.isAdded()) {
                weatherFragment.showAltitude(average);
            }
        });
    }

    /**
     * Lowest and highest altitude reports are not used on this screen.
     */
    @Override
    public void onNewLowest(float lowest) {
    }

    @Override
    public void onNewHighest(float highest) {
    }

    /**
     * A position from GPS, network or the fused provider; its altitude, when it has one, counts as
     * the location altitude.
     */
    @Override
    public void onLocation(Location location) {
        runOnUiThread(() -> {
            // A fix without accuracy keeps the previous value.
            if (location.hasAccuracy()) {
                accuracy = location.getAccuracy();
            }
            elevationModel.setLatitude(location.getLatitude());
            elevationModel.setLongitude(location.getLongitude());
            // Only fixes that carry an altitude feed the calculator and the averaging filter.
            // Latitude and longitude are stored in the model either way.
            if (location.hasAltitude()) {
                onAltitude((float) location.getAltitude());
                elevationModel.setAltitude((float) location.getAltitude());
                // Called after the model is updated, so the filter sees this fix's coordinates and
                // altitude together.
                trackCallback.onSample(elevationModel);
            }
            if (pressureFragment != null) {
                pressureFragment.updateMoonLocation(location.getLatitude(), location.getLongitude());
            }
            // The elevation manager receives every position, with or without altitude.
            elevationManager.onNewLocation(location);
        });
    }

    @Override
    public void onNmeaFix(NmeaModel fix) {
        runOnUiThread(() -> {
            if (pressureFragment != null) {
                pressureFragment.updateMoonLocation(fix.getLatitude(), fix.getLongitude());
            }
        });
    }

    /**
     * No fix for a while: the altimeter offers its help.
     */
    @Override
    public void onFallback() {
        runOnUiThread(() -> {
            if (altimeterFragment != null && altimeterFragment.isAdded()) {
                altimeterFragment.showHelpProgress();
            }
        });
    }

    @Override
    public void onFixRestored() {
        runOnUiThread(() -> {
            if (altimeterFragment != null) {
                altimeterFragment.hideHelpProgress();
            }
        });
    }

    @Override
    public void onAddress(String address) {
        runOnUiThread(() -> {
            this.address = address;
            if (altimeterFragment != null && altimeterFragment.isAdded()) {
                altimeterFragment.setAddress(address);
            }
            if (weatherFragment != null && weatherFragment.isAdded()) {
                weatherFragment.showAddress(address);
            }
        });
    }

    @Override
    public void onSignalSource(String source) {
        // Only logged; the source does not change what the tabs show.
        Log.d("Barometer", "altitude source: " + source);
    }

    @Override
    public void onGpsEnabled() {
        // All five GPS and network status callbacks do the same thing: re-evaluate which altimeter
        // content is visible.
        refreshAltitudeState();
    }

    @Override
    public void onGpsDisabled() {
        refreshAltitudeState();
    }

    @Override
    public void onNetworkEnabled() {
        refreshAltitudeState();
    }

    @Override
    public void onNetworkDisabled() {
        refreshAltitudeState();
    }

    @Override
    public void onGpsReady() {
        refreshAltitudeState();
    }

    @Override
    public void onStatusError(ErrorInfo info) {
        // Only logged; no dialog is shown for location settings errors.
        Log.w("Barometer", "location settings: " + info.getMessage());
    }

    /**
     * The mean of each pair of accurate GPS speeds (m/s).
     */
    @Override
    public void onPoint(Sample first, Sample second, float speed) {
        this.speed = speed;
    }

    private void refreshAltitudeState() {
        runOnUiThread(() -> {
            if (altimeterFragment != null && altimeterFragment.isAdded()) {
                altimeterFragment.updateContentVisibility();
            }
        });
    }

    /**
     * Home (1000) closes the menu, Settings (1400) opens the settings, Premium (1500) the premium
     * screen.
     */
    @Override
    protected void onMenuItemSelected(int item) {
        // 1400 is the settings entry, which appears as a literal here.
        if (item == 1400) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (item == MENU_PREMIUM) {
            onBuyRequested();
        } else if (item == MENU_ABOUT) {
            new AboutDialog().show(getSupportFragmentManager(), "AboutDialog");
        }
        // super is called for every item, including the ones handled above.
        super.onMenuItemSelected(item);
    }

    /**
     * The side menu offers premium until it is bought.
     */
    @Override
    protected android.util.SparseArray buildMenuItems() {
        // Starts from BaseActivity's items. The about entry is added whatever the premium state.
        android.util.SparseArray items = super.buildMenuItems();
        if (!isPremium()) {
            items.put(MENU_PREMIUM, createMenuItemWithFlag(applib.Drawables.menuRemoveAds, R.string.menu_premium, true));
        }
        items.put(MENU_ABOUT, createDefaultMenuItem(applib.Drawables.appIcon, R.string.menu_about));
        return items;
    }

    /**
     * The premium prompts (menu, own premium banner) open the premium screen.
     */
    @Override
    protected void onBuyRequested() {
        // The result comes back in onActivityResult under REQUEST_PREMIUM.
        startActivityForResult(new Intent(this, PremiumActivity.class), REQUEST_PREMIUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREMIUM && (resultCode == RESULT_TEMPORARY_PREMIUM || resultCode == RESULT_PREMIUM)) {
            // the premium views show once the tabs resume; bought premium also drops the ads and
            // the menu's offers
            if (resultCode == RESULT_PREMIUM) {
                // Rebuilds the banner and the side menu, so buildMenuItems runs again and can
                // leave out the premium entry.
                initBanner();
                initDrawer();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change made in the settings applies as soon as the user
        // returns.
        if (DeviceUtils.getPreferences(this).getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Sensors and GPS updates run only between onResume and onPause.
        barometerManager.registerListener();
        gpsTracker.startUpdates();
        // settings may have changed the units while the screen was away
        if (pressureFragment != null && pressureFragment.isAdded() && getShownPressure() > 0) {
            pressureFragment.onPressureUpdate(getShownPressure());
        }
    }

    @Override
    protected void onPause() {
        // Stops updates before super.onPause, mirroring the start order in onResume.
        barometerManager.unregisterListener();
        gpsTracker.stopUpdates();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the tracking that onRequestPermissionsResult starts, and removes the receiver
        // registered in onCreate.
        gpsTracker.stopTracking();
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The help dialog closes whatever the answer was.
        if (requestCode == REQUEST_LOCATION && pressureFragment != null) {
            pressureFragment.dismissHelpDialog();
        }
        if (requestCode == REQUEST_LOCATION || requestCode == REQUEST_TRACKING) {
            // Only fine location is checked. If just coarse location is granted, tracking does not
            // start and the rationale branch is evaluated instead.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gpsTracker.startTracking();
                refreshAltitudeState();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // refused for good: only the app's settings can allow it now
                Bundle arguments = new Bundle();
                arguments.putString("message", getString(R.string.permission_refused));
                AppSettingsDialogFragment dialog = new AppSettingsDialogFragment();
                dialog.setArguments(arguments);
                dialog.show(getSupportFragmentManager(), "AppSettingsDialog");
            }
        }
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Returns true unconditionally, so BaseActivity's exit confirmation always applies on this
        // screen.
        return true;
    }
}
