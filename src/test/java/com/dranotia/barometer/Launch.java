/*
 * Runs the whole app once as a scripted launch that prints what it sees and asserts nothing.
 * start() first prepares preferences, the location permission and a pressure sensor, then builds
 * MainActivity. Only after that does it feed the activity a pressure reading and a GPS fix,
 * because Robolectric hands sensor events only to listeners registered at that moment. It then
 * polls until the activity reports an update date and drives the service the activity asked for by
 * hand. Last, it walks three tabs, gathering visible text with the recursive collect and rendering
 * each decor view to a PNG.
 */
package com.dranotia.barometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotia.barometer.activities.MainActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app's start: starts the stand-in servers and points the settings at them, runs MainActivity
 * as the launcher starts it with a pressure sensor and a location, lets the start-up run, and for
 * each tab prints the visible texts and writes target/screen-N.png. Run with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Rule
    public final StubServers servers = new StubServers();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a first start: the A4U configuration has not been fetched yet
        app.config.DeviceUtils.getPreferences(context).edit().remove("a4uUptime").commit();
        // Granted before the activity is built, so a permission check made during setup() already
        // sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager starts with no sensors. Adding one before the build lets
        // getDefaultSensor(TYPE_PRESSURE) find it, both during start-up and for the event sent
        // later.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out. The launcher category makes this a launcher start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Advances the fake clock by five seconds and runs every main-looper task due in that
        // span, including delayed start-up work.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // getLatestDialog is null when no dialog was ever shown. The isShowing check also skips a
        // dialog that has already closed.
        Dialog splashAd = ShadowDialog.getLatestDialog();
        if (splashAd != null && splashAd.isShowing()) {
            System.out.println("SPLASH INTERSTITIAL shown, closed as a user would");
            splashAd.dismiss();
        }

        // A single reading of 1013.2 hPa, stamped with the current nanoTime.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] {1013.2f})
                .setTimestamp(System.nanoTime()).build());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(46.5);
        location.setLongitude(7.9);
        location.setAltitude(1500);
        location.setAccuracy(5);
        // Stamped with the current elapsed realtime, so the fix's age reads as zero.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // until the weather of this place has arrived
        for (int wait = 0; wait < 100 && activity.getLastUpdateDate() == null; wait++) {
            // Both steps are needed: the real sleep gives background threads time, and the idle
            // runs what they posted to the main thread. The loop gives up after 100 rounds, about
            // 10 s, without failing.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        // Android would run the services the start-up asks for; here they are run by hand.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would.
            com.rennenia.applib.recom.RecomUpdater updater = Robolectric.buildService(com.rennenia.applib.recom.RecomUpdater.class, service)
                    .create().startCommand(0, 1).get();
            // Waits until the service calls stopSelf, for up to 100 rounds of 100 ms. The
            // argument-free idle runs only tasks that are already due.
            for (int wait = 0; wait < 100 && !shadowOf(updater).isStoppedBySelf(); wait++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("RecomUpdater ran, APPSFORYOULIST = " + app.config.DeviceUtils.getPreferences(context).getString("APPSFORYOULIST", ""));
        }

        // Tabs 0 to 2. Each gets two seconds of looper time to load before its views are read.
        for (int tab = 0; tab < 3; tab++) {
            activity.selectTab(tab);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.println("SCREEN " + tab + " TEXTS:\n" + texts);
            // The qualifier sets 360x640 dp at xhdpi, a factor of 2, so a full-screen decor view
            // is 720 by 1280 px. NATIVE graphics mode makes draw() produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. If target/ is missing,
            // FileOutputStream throws FileNotFoundException, and a later run overwrites the file.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + tab + ".png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Depth-first walk in child order that appends one indented line per non-empty TextView. A
     * view that fails the first check is skipped together with its whole subtree.
     */
    private static void collect(View view, StringBuilder texts) {
        // isShown requires this view and all its ancestors to be visible, the alpha cut drops
        // nearly transparent views, and getGlobalVisibleRect is false for a view clipped entirely
        // off screen.
        if (!view.isShown() || view.getAlpha() < 0.1f || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
