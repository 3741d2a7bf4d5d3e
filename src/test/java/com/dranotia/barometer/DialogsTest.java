/*
 * Robolectric tests for the dialogs reached from MainActivity: the about dialog's version text and
 * links, the privacy consent form, and the app-settings offer after location is refused. Started
 * intents are read from the activity's shadow in order, so earlier starts are drained or skipped
 * before each check.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranotia.barometer.activities.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Rule
    public final StubServers servers = new StubServers();


    /**
     * Main-looper work due within two seconds runs before the menu or dialogs are used.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Finds the menu entry with id 1600 and clicks a row built fresh by the adapter's getView.
     * That row's click listener calls onItemClicked with the same id.
     */
    private static DialogFragment openAbout(MainActivity activity) {
        ListView menu = activity.findViewById(R.id.sideMenuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == 1600) {
                menu.getAdapter().getView(i, null, menu).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AboutDialog");
    }

    /**
     * Skips ACTION_MAIN starts and returns the first other intent, or null when none is left.
     */
    private static Intent nextStarted(MainActivity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && Intent.ACTION_MAIN.equals(intent.getAction()));
        return intent;
    }

    @Test
    public void aboutShowsTheVersionWithTheAdsSdkAndItsLinksWork() {
        MainActivity activity = start();
        DialogFragment about = openAbout(activity);
        assertNotNull(about);
        TextView version = about.getDialog().findViewById(R.id.about_version);
        // The version text must match this exact string.
        assertEquals("v 1.0.1.20261201_23.0_7.1.1", version.getText().toString());

        // Drains starts made before the click, so nextStarted returns only what the click started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts
        }
        about.getDialog().findViewById(R.id.about_contact).performClick();
        // The contact link's intent carries an ACTION_SEND intent in EXTRA_INTENT, as a chooser
        // does. The address is read from that inner intent.
        Intent send = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("help@support.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.getDialog().findViewById(R.id.about_privacy).performClick();
        Intent privacy = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link opens a view intent whose data string keeps the encoded space in %20
        // form.
        assertEquals("https://policy.example/privacypolicy/?dev=Sample%20Apps&app=Barometer", privacy.getDataString());
    }

    @Test
    public void privacySettingsShowTheConsentFormAndItsResultComesBack() {
        MainActivity activity = start();
        DialogFragment about = openAbout(activity);
        about.getDialog().findViewById(R.id.about_privacy_settings).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the tap and one second of main-looper time, consent must allow ads, count as done,
        // and the about dialog must be closed or gone.
        assertTrue("the form was shown and closed", activity.getConsentController().consentInformation.canRequestAds());
        assertTrue(activity.getConsentController().isConsentDone());
        assertTrue(about.getDialog() == null || !about.getDialog().isShowing());

        boolean[] answered = {false};
        // A forced second showing must call back with a null error, which sets the flag.
        activity.getConsentController().showConsentDialogForce(error -> answered[0] = error == null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the closed form's result comes back", answered[0]);
    }

    @Test
    public void refusedLocationOffersTheAppSettings() {
        MainActivity activity = start();
        // Both location permissions come back denied for request code 109, which must lead to the
        // app-settings dialog.
        activity.onRequestPermissionsResult(109, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppSettingsDialog");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Other activities may start first, so the loop skips ahead to the first
        // application-details settings intent.
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(settings);
        // The settings page must target this app's own package.
        assertEquals("package:com.dranotia.barometer", settings.getDataString());
    }
}
