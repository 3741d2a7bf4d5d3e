/*
 * Builds the settings screen by applying the saved theme, setting up the activity and inflating
 * the layout. On a first start only, it places a new settings fragment in its container. The
 * keep-screen-on flag follows the stored preference at creation, and the two public methods can
 * switch it later.
 */
package com.dranotia.barometer.activities;

import android.os.Bundle;
import android.view.WindowManager;

import app.altimeter.BarometerSettingsFragment;
import app.base.BaseActivity;
import app.config.DeviceUtils;
import app.pressure.ViewColorUtils;
import com.dranotia.barometer.R;

/**
 * The settings screen: units, theme, dates, font size, calibration, scale and pressure type, keep
 * screen on, language, analytics and the premium switches.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before the layout is inflated, since views take their theme at
        // inflation.
        setTheme(ViewColorUtils.getThemeResId(this));
        setupActivity(savedInstanceState, 1, 0, 0);
        setContentView(R.layout.activity_settings);
        if (DeviceUtils.getPreferences(this).getBoolean("keep_screen_on", false)) {
            enableKeepScreenOn();
        }
        // The bundle is non-null only on recreation, when the fragment manager restores the
        // existing fragment itself; replacing it again would drop that restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, BarometerSettingsFragment.newInstance(null))
                    .commit();
        }
    }

    public void enableKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disableKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
