package com.dranotia.barometer.activities;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ads.banner.ConsentBannerController;
import app.altimeter.PressureFragment;
import app.base.BaseActivity;
import app.config.DeviceUtils;
import app.location.AppRegistry;
import app.location.BarometerManager;
import app.pressure.PressureAveragingFilter;
import app.pressure.PressureCalculator;
import com.dranotia.barometer.R;
import listeners.AltitudeListener;
import listeners.PressureListener;
import sources.ElevationSourceType;
import tracking.ElevationModel;

/**
 * The launcher screen: the barometer, altimeter and weather tabs under BaseActivity's start-up,
 * ads, consent, side menu and billing. It runs the sensors and services and hands their readings
 * to the tabs.
 */
public class MainActivity extends BaseActivity implements PressureListener, AltitudeListener {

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

    private final ElevationModel elevationModel = new ElevationModel();
    private final PressureState pressureState = new PressureState();
    private PressureAveragingFilter trackCallback;
    private BarometerManager barometerManager;
    private ViewPager pager;
    private PressureFragment pressureFragment;
    private float calibratedPressure;
    private long calibrationTime;

    /**
     * What the barometer tab shows: sea-level pressure once one is known and chosen (or when there
     * is no sensor), the station pressure otherwise.
     */
    public class PressureState {
        public boolean hasHistory() {
            return PressureCalculator.getInstance().getSeaLevelPressure() > 0;
        }

        public boolean isNormalized() {
            return hasHistory() && (!hasBarometerSensor()
                    || DeviceUtils.getPreferences(MainActivity.this).getBoolean("pressure_normalized", false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupActivity(savedInstanceState, FLAGS, 0, DEFAULT_FEATURES);
        trackCallback = new PressureAveragingFilter(this);
        barometerManager = new BarometerManager(this, elevationModel, trackCallback, this, this, false);
        AppRegistry.getInstance().getBarometerStatus().setEnabled(true);
        PressureCalculator.getInstance().setEnabled(hasBarometerSensor());
        setContentView(R.layout.activity_main);
        setupTabs();
    }

    private void setupTabs() {
        pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 1;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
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
                Object item = super.instantiateItem(container, position);
                if (item instanceof PressureFragment) {
                    pressureFragment = (PressureFragment) item;
                }
                return item;
            }
        });
        int[] tabs = {R.id.tabPressure, R.id.tabAltitude, R.id.tabWeather};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            findViewById(tabs[i]).setOnClickListener(v -> selectTab(position));
        }
    }

    public void selectTab(int position) {
        if (position < pager.getAdapter().getCount()) {
            pager.setCurrentItem(position);
        }
    }

    public ConsentBannerController getConsentController() {
        return getConsentManager2();
    }

    public PressureState getPressureState() {
        return pressureState;
    }

    public boolean hasBarometerSensor() {
        return barometerManager.isSensorAvailable();
    }

    public boolean isPressureAvailable() {
        return hasBarometerSensor() || pressureState.hasHistory();
    }

    /**
     * Reads the stored reference of the pressure kind now shown.
     */
    public void loadCalibration() {
        SharedPreferences preferences = DeviceUtils.getPreferences(this);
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
        double pressure = pressureState.isNormalized() ? calculator.getSeaLevelPressure() : calculator.getStationPressure();
        if (pressure <= 0) {
            return -1;
        }
        return pressure + DeviceUtils.getPreferences(this).getFloat("calibration_preference", 0);
    }

    @Override
    public void onPressureChanged(double pressure, ElevationSourceType source) {
        PressureCalculator calculator = PressureCalculator.getInstance();
        if (source == ElevationSourceType.BAROMETER_LOCAL) {
            calculator.setStationPressure(pressure);
            if (calculator.getAltitude() != -9999) {
                calculator.setSeaLevelPressure(calculator.reduceToSeaLevel(pressure, calculator.getAltitude(), calculator.getTemperature()));
            }
        } else {
            calculator.setSeaLevelPressure(pressure);
        }
        if (pressureFragment != null && pressureFragment.isAdded()) {
            pressureFragment.onPressureUpdate(getShownPressure());
        }
    }

    @Override
    public void onAltitude(float altitude) {
    }

    @Override
    public void onNetworkElevationChanged(double elevation, double latitude, double longitude) {
    }

    @Override
    public void onElevationUnavailable(Location location) {
    }

    @Override
    public void onBarometricAltitudeChanged(double altitude, boolean calibrated) {
    }

    @Override
    public void onAverageUpdated(float average) {
    }

    @Override
    public void onNewLowest(float lowest) {
    }

    @Override
    public void onNewHighest(float highest) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        barometerManager.registerListener();
    }

    @Override
    protected void onPause() {
        barometerManager.unregisterListener();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && pressureFragment != null) {
            pressureFragment.dismissHelpDialog();
        }
    }

    @Override
    protected boolean shouldConfirmExit() {
        return true;
    }
}
