/*
 * Exercises the settings screen under Robolectric and checks that each choice reaches the
 * preferences, the window or the barometer display. Helpers build SettingsActivity and fetch its
 * PreferenceFragmentCompat from the settings container, and send() pushes a pressure reading
 * through the shadow SensorManager, which reaches listeners only once a pressure sensor has been
 * added. Tests that follow a value to the main screen change a preference on the settings screen,
 * then resume or start MainActivity and read its pressure text. The @Before step re-enables the
 * PressureCalculator singleton, whose state outlives a single test.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.config.DeviceUtils;
import app.pressure.PressureCalculator;
import app.pressure.PressureSettings;
import com.dranotia.barometer.activities.MainActivity;
import com.dranotia.barometer.activities.SettingsActivity;
import com.dranotia.barometer.views.CustomListPreference;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final StubServers servers = new StubServers();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = DeviceUtils.getPreferences(context);
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void fresh() {
        PressureCalculator.getInstance().setEnabled(true);
    }

    private static SettingsActivity settings() {
        // setup() runs create, start and resume; a second of idle lets the fragment transaction
        // and other posted work finish before the fragment is looked up.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        // findFragmentById gives null while the container is empty, and the cast then passes null
        // on to the caller.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private void send(float hPa) {
        // getDefaultSensor returns a sensor only after addSensor, so callers add a pressure sensor
        // first; the single value is the reading in hPa, stamped with the current nanoTime.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] {hPa})
                .setTimestamp(System.nanoTime()).build());
        // Two seconds of idle let the app process the reading and update its views before the
        // assertions run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void settingsOpensFromTheSideMenuAndAUnitChangeReachesTheBarometer() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A reading of 1000 hPa gives the main screen a value to convert later.
        send(1000.0f);
        android.widget.ListView menu = main.get().findViewById(R.id.sideMenuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // 1400 is the settings item's id in the side menu adapter; its row view is built fresh
            // by getView and clicked.
            if (menu.getAdapter().getItemId(i) == 1400) {
                menu.getAdapter().getView(i, null, menu).performClick();
            }
        }
        Intent started;
        // Intents without a component, such as implicit requests made at start-up, are skipped;
        // with no settings start the loop ends on null and the next line fails.
        do {
            started = shadowOf(main.get()).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the start, so the main activity is paused and stopped by hand
        // and the settings screen built separately, as a real switch of screens would do.
        main.pause().stop();
        SettingsActivity settings = settings();
        // started without the launcher, the screen is drawn over the splash image, not under it
        android.view.View splash = settings.findViewById(R.id.splashImage);
        android.view.ViewGroup screen = (android.view.ViewGroup) splash.getParent();
        // Children later in the parent's order are drawn on top, so the content must come after
        // the splash image.
        assertTrue(screen.indexOfChild(splash) < screen.indexOfChild(settings.findViewById(R.id.content)));
        ((ListPreference) fragment(settings).findPreference("pressure_units_prefs")).setValue("2");
        // Returning to the main screen reads the new unit; value "2" shows inches of mercury, 1000
        // hPa × 0.02953 ≈ 29.53 inHg.
        main.restart().start().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("29.53", ((TextView) main.get().findViewById(R.id.pressure_text)).getText().toString());
        assertEquals("inHg", ((TextView) main.get().findViewById(R.id.pressure_unit)).getText().toString());
    }

    @Test
    public void calibrationDialogStoresTheOffsetAndTheReadingRisesByIt() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        SettingsActivity settings = settings();
        // Station pressure 1000 gives the calibration dialog a reading to add its offset to.
        PressureCalculator.getInstance().setStationPressure(1000);
        // Opens the preference's dialog as a click would; the fragment adds it under the tag
        // androidx uses for preference dialogs, which is how it is found below.
        fragment(settings).onDisplayPreferenceDialog(fragment(settings).findPreference("calibration_preference"));
        ShadowLooper.idleMainLooper();
        DialogFragment calibration = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        AlertDialog dialog = (AlertDialog) calibration.getDialog();
        // Each plus click adds 1.0 hPa: two clicks turn 1000 into the "1 002.0" shown after the
        // equals sign, with a space grouping the thousands.
        dialog.findViewById(R.id.calibration_plus).performClick();
        dialog.findViewById(R.id.calibration_plus).performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.calibration_result)).getText().toString().contains("= 1 002.0"));
        // Only the positive button persists the offset, stored as the float 2.0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2.0f, prefs.getFloat("calibration_preference", 0), 0.001f);

        // A new main screen reads the stored offset, so the 1000 hPa sensor reading is shown as
        // 1000 + 2.0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        send(1000.0f);
        assertEquals("1 002.0", ((TextView) main.findViewById(R.id.pressure_text)).getText().toString());
    }

    @Test
    public void scaleDialogSetsTheBiggerScale() {
        // Puts the test inside a temporary premium period that began just now, under which the
        // scale dialog is opened.
        PressureSettings.setTemporaryPremiumStartTime(context, System.currentTimeMillis());
        SettingsActivity settings = settings();
        // performClick shows the app's own scale dialog, picked up as the latest dialog rather
        // than from the fragment manager.
        fragment(settings).findPreference("barometer_scale").performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the big scale writes the preference at once and swaps the preview to the big
        // hPa image, with no confirm button.
        dialog.findViewById(R.id.scale_big).performClick();
        assertTrue(prefs.getBoolean("bigger_scale", false));
        assertEquals(R.drawable.scale_hpa_big, shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.scale_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        SettingsActivity settings = settings();
        ((CheckBoxPreference) fragment(settings).findPreference("keep_screen_on")).performClick();
        // After one click both the live window flag and the stored value are on, so the setting
        // applies without a restart.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(prefs.getBoolean("keep_screen_on", false));
    }

    @Test
    public void darkThemeRecreatesTheScreenDark() {
        SettingsActivity settings = settings();
        ListPreference theme = (ListPreference) fragment(settings).findPreference("theme_prefs");
        // callChangeListener runs the app's listener first, as a user choice would, and setValue
        // follows only when it accepts the change.
        if (theme.callChangeListener("2")) {
            theme.setValue("2");
        }
        // Changing the theme finishes the screen and starts a new SettingsActivity; that intent is
        // built into a fresh activity to see the new theme.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        SettingsActivity dark = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        TypedValue light = new TypedValue();
        // isLightTheme resolves to 0, false, under a dark theme.
        dark.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void languageListChangesTheLocaleAndItsButtonSendsAReport() {
        SettingsActivity settings = settings();
        ((CustomListPreference) fragment(settings).findPreference("locale")).performClick();
        // The locale preference shows an AlertDialog list; position 1 is German, stored under
        // "language" as "de".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("de", prefs.getString("language", ""));
        // As with the theme, the screen is restarted, and the new activity's configuration carries
        // the chosen locale.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertNotNull(restart);
        SettingsActivity german = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The neutral button of the same dialog sends a translation report: a chooser wraps an
        // ACTION_SEND intent under EXTRA_INTENT, carrying the subject checked below.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Barometer - Translation error", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
