/*
 * Tests the premium screen and its effects. premium() builds PremiumActivity and gives it one
 * second of looper time, and the tests then click its buttons and check the result code, the
 * BillingClient log, preferences and dialogs. The free path is checked end to end: the reward
 * dialog's back button is expected to switch temporary premium on. A new MainActivity then shows
 * the premium views after a pressure reading, and moving the stored start time back 61 minutes
 * makes another new MainActivity hide them. Each step reads what the previous one stored in the
 * application's preferences.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;

import app.config.DeviceUtils;
import app.pressure.PressureCalculator;
import app.pressure.PressureSettings;
import com.dranotia.barometer.activities.MainActivity;
import com.dranotia.barometer.activities.PremiumActivity;
import dialog.RewardDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    @Rule
    public final StubServers servers = new StubServers();

    /**
     * Robolectric creates a fresh application for each test, so stored preferences do not carry
     * over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static ActivityController<PremiumActivity> premium() {
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        // One second of fake time lets posted work such as the store price lookup run before the
        // test reads the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    @Test
    public void premiumOpensFromTheSideMenuForAResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        android.widget.ListView menu = main.findViewById(R.id.sideMenuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Builds the view of the row whose adapter item id is 1500 and clicks it. The test
            // then expects an activity started for a result.
            if (menu.getAdapter().getItemId(i) == 1500) {
                menu.getAdapter().getView(i, null, menu).performClick();
            }
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void priceComesFromTheStoreAndBuyingGrantsNothing() {
        PremiumActivity activity = premium().get();
        // The button under R.id.freeVideoButton acts as the buy button here, and its text carries
        // the price in the form "($ 1.99)".
        Button buy = activity.findViewById(R.id.freeVideoButton);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertTrue(buy.getText().toString(), buy.getText().toString().contains("($ 1.99)"));

        buy.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The purchase attempt is seen only through the log line under the BillingClient tag. No
        // purchase comes back, so premium stays off and the screen stays open.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(log -> log.msg.startsWith("purchase flow for barometer_premium")));
        assertFalse(DeviceUtils.isPremium(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void freePathEndsInTheRewardDialogAndAnHourOfPremium() {
        // The sensor is added first so that the MainActivity built later finds one. The sea-level
        // value is set on the instance getInstance returns, which the later activities read.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        PressureCalculator.getInstance().setSeaLevelPressure(1021.0);
        PremiumActivity activity = premium().get();
        activity.findViewById(R.id.purchaseButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no ad fills, so the reward dialog stands in", dialog instanceof RewardDialog);
        dialog.findViewById(R.id.rewardBackButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // 17 is the result code expected from the free path, whereas backReturnsNoResult expects
        // RESULT_CANCELED.
        assertEquals(17, shadowOf(activity).getResultCode());
        assertTrue(PressureSettings.isTemporaryPremiumActive(context));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The premium views are checked only after a reading arrives, so one is sent and the
        // looper runs for two seconds first.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] {1000f})
                .setTimestamp(System.nanoTime()).build());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fishing_barometer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.moon_view).getVisibility());

        // an hour later the premium views are gone
        PressureSettings.setTemporaryPremiumStartTime(context, System.currentTimeMillis() - 61 * 60 * 1000L);
        // 61 * 60 * 1000 = 3 660 000 ms puts the start just past an hour. A new activity is built
        // so the check runs from start-up again.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, later.findViewById(R.id.fishing_barometer).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.moon_view).getVisibility());
    }

    @Test
    public void backReturnsNoResult() {
        PremiumActivity activity = premium().get();
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is also Activity's default when no result is set, so this holds whether
        // or not back sets it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
