/*
 * Tests the pressure tab of MainActivity. start builds the activity and idles two seconds,
 * startWithSensor adds a pressure sensor before that, and send delivers one reading in hPa and
 * idles two more seconds. The sensor has to exist before start so that the activity built there
 * can find it, and the no-sensor test calls start alone. Results are read from the tab's texts and
 * drawable resource ids, from the PressureDialog and HelpDialog fragments, from the preferences
 * DeviceUtils returns, and, for history, from the database file behind BaroDB. The unit test
 * changes a preference between two readings and checks that the second reading is shown under the
 * new setting.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.config.DeviceUtils;
import app.dialog.InfoDialogFragment;
import app.pressure.PressureCalculator;
import app.pressure.PressureSettings;
import com.dranotia.barometer.activities.MainActivity;
import com.dranotia.barometer.database.BaroDB;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PressureTabTest {
    @Rule
    public final StubServers servers = new StubServers();

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final SharedPreferences prefs = DeviceUtils.getPreferences(context);

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    private MainActivity startWithSensor() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        return start();
    }

    /**
     * Stamped with the current nanoTime, and the idle lets the tab update before the caller reads
     * it.
     */
    private void send(float hPa) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] {hPa})
                .setTimestamp(System.nanoTime()).build());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawableOf(MainActivity activity, int id) {
        // Gives the resource id the drawable was loaded from, so expected drawables can be
        // compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSensorReadingWithItsDialInTheChosenUnit() {
        MainActivity activity = startWithSensor();
        send(1000.0f);
        // 1000 hPa is shown with a space as thousands separator and one decimal.
        assertEquals("1 000.0", text(activity, R.id.pressure_text));
        assertEquals("hPa", text(activity, R.id.pressure_unit));
        assertEquals(R.drawable.dial_hpa_0, drawableOf(activity, R.id.dial));

        // Unit "2" gives inHg: 1000 / 33.8639 = 29.53 to two decimals. The second send shows the
        // reading under the new setting.
        prefs.edit().putString("pressure_units_prefs", "2").commit();
        send(1000.0f);
        assertEquals("29.53", text(activity, R.id.pressure_text));
        assertEquals("inHg", text(activity, R.id.pressure_unit));
        assertEquals(R.drawable.dial_inhg_0, drawableOf(activity, R.id.dial));
    }

    @Test
    public void calibrationStoresTheReferenceAndShowsTheRiseSinceThen() {
        MainActivity activity = startWithSensor();
        send(1000.0f);
        // The click opens an AlertDialog, and its positive button is expected to store the current
        // 1000.0 as calibrated_pressure.
        activity.findViewById(R.id.calibrate_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1000.0f, prefs.getFloat("calibrated_pressure", 0), 0.01f);

        // The rise is 1003.5 - 1000.0 = 3.5 hPa, shown before a parenthesis whose content is not
        // checked, together with the up arrow and the visible change views.
        send(1003.5f);
        assertTrue(text(activity, R.id.change_text), text(activity, R.id.change_text).startsWith("3.5 hPa ("));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changeTextContainer).getVisibility());
        assertEquals(R.drawable.arrow_up, drawableOf(activity, R.id.trend_icon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.needleIconChange).getVisibility());
    }

    @Test
    public void pressureDialogSwitchesBetweenStationAndSeaLevel() {
        MainActivity activity = startWithSensor();
        // The altitude is set before the reading so that the sea-level value can be derived from
        // it.
        PressureCalculator.getInstance().setAltitude(500);
        send(1000.0f);
        activity.findViewById(R.id.click_overlay).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PressureDialog");
        assertNotNull(fragment);
        View dialog = fragment.getDialog().findViewById(R.id.normalized_option);
        dialog.performClick();
        assertTrue(prefs.getBoolean("pressure_normalized", false));
        TextView value = fragment.getDialog().findViewById(R.id.value_pressureTV);
        // At 500 m a 1000.0 hPa reading is expected to read 1 059.6 at sea level. Switching back
        // shows 1 000.0 and clears pressure_normalized.
        assertTrue(value.getText().toString(), value.getText().toString().startsWith("1 059.6"));

        fragment.getDialog().findViewById(R.id.absolute_option).performClick();
        assertTrue(value.getText().toString().startsWith("1 000.0"));
        assertTrue(!prefs.getBoolean("pressure_normalized", true));
    }

    @Test
    public void seaLevelFallbackWithoutAltitudeUsesTheStationPressure() {
        MainActivity activity = startWithSensor();
        send(1000.0f);
        activity.findViewById(R.id.click_overlay).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PressureDialog");
        fragment.getDialog().findViewById(R.id.normalized_option).performClick();
        TextView value = fragment.getDialog().findViewById(R.id.value_pressureTV);
        assertEquals(View.VISIBLE, value.getVisibility());
        // With no altitude set, sea level is expected to show 1 012.9 for a 1000.0 reading rather
        // than hiding the value.
        assertTrue(value.getText().toString(), value.getText().toString().startsWith("1 012.9"));
    }

    @Test
    public void historyButtonRecordsIntoBarometerDbForTemporaryPremium() throws Exception {
        // A temporary premium starting now is expected to make the record button visible.
        PressureSettings.setTemporaryPremiumStartTime(context, System.currentTimeMillis());
        MainActivity activity = startWithSensor();
        send(1000.0f);
        View record = activity.findViewById(R.id.refresh_button);
        assertEquals(View.VISIBLE, record.getVisibility());
        long startTime = System.currentTimeMillis();
        record.performClick();
        // Run on a worker thread because Room rejects database access on the main thread, and the
        // Robolectric test thread is the main thread. get() waits for the path.
        String path = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                BaroDB.getInstance(context).getOpenHelper().getReadableDatabase().getPath()).get();
        int rows = 0;
        // Polls up to 50 times, 100 ms apart, through a separate read-only connection, since the
        // row may be written after the click returns.
        for (int wait = 0; wait < 50 && rows == 0; wait++) {
            Thread.sleep(100);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            // Only rows stamped at or after startTime count, and the first such row must hold the
            // 1000.0 reading.
            try (Cursor c = db.rawQuery("SELECT pressure FROM Pressure WHERE timestamp >= ?", new String[] {String.valueOf(startTime)})) {
                rows = c.getCount();
                if (rows > 0) {
                    c.moveToFirst();
                    assertEquals(1000.0, c.getDouble(0), 0.01);
                }
            } catch (android.database.sqlite.SQLiteException stillCreating) {
                // Room is still creating the table
            }
            // Closed on every round, including rounds where the table did not exist yet.
            db.close();
        }
        // Exactly one row is expected, so a second record would fail here.
        assertEquals(1, rows);
    }

    @Test
    public void withoutAPressureSensorTheTabShowsItsNoSensorState() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dim_overlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
        activity.findViewById(R.id.help_button).performClick();
        ShadowLooper.idleMainLooper();
        InfoDialogFragment help = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HelpDialog");
        // 4 is the type the test expects HelpDialog to carry when there is no sensor.
        assertEquals(4, help.getArguments().getInt("type"));
        assertEquals(View.VISIBLE, help.getDialog().findViewById(R.id.general_ce).getVisibility());
    }
}
