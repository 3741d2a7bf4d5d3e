/*
 * Drives the recommendation flow end to end under Robolectric: install() seeds the package
 * manager, start() launches the main screen, whose start-up asks for the RecomUpdater service, and
 * startAndRunTheUpdater() runs that service by hand and reads back the JSON report it posted to
 * the rule's recommendation server. The stored list, method and report fields are then checked,
 * and a later start is expected to show the list screen just once. The last test lets a start-up
 * fetch a fresh A4U configuration and follows its feature flags into the running activity's
 * back-press handling. Preferences are written before start() so that start-up sees them.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import app.config.DeviceUtils;
import apps.AppEntry;
import a4u.A4uUpdateTask;
import banners.AdBannersConfig;
import com.dranotia.barometer.activities.MainActivity;
import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.recom.RecomUpdater;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = DeviceUtils.getPreferences(context);
    @Rule
    public final StubServers servers = new StubServers();

    /**
     * Polls the condition up to 200 times, each round sleeping 50 ms of real time so other threads
     * can run and advancing the main looper 50 ms for posted callbacks, so the wait ends within
     * about 10 s; a condition already true returns at once, and one that never becomes true fails
     * the test through the final assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int wait = 0; wait < 200 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Installs the apps in the package manager, the last one newest. */
    private void install(String... packages) {
        // Base install time; each package adds 60 s before it is stored, so three packages get
        // base+60 000, base+120 000 and base+180 000 ms, and a later argument is always the newer
        // app.
        long installed = 1_700_000_000_000L;
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.firstInstallTime = installed += 60_000;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    /** Starts the app. */
    private MainActivity start() {
        // setup() takes the activity through create, start and resume; the one-second idle then
        // runs what start-up posted to the main looper, such as the service request read by
        // startAndRunTheUpdater.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** The next screen of the app that the activity started, past the location permission request. */
    private static Intent nextScreen(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Started intents without a component are skipped; null comes back when the queue runs
        // out, which the last check of a later test reads as no screen opened.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /** Starts the app and runs the recommendation service that its start-up asks for. */
    private JSONObject startAndRunTheUpdater() throws Exception {
        MainActivity activity = start();
        // The first service the start-up started must be the updater; with none started, service
        // is null and the test fails here.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RecomUpdater.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is run here with flags 0 and
        // start id 1; its report arrives asynchronously, hence the wait on the reports the server
        // has received.
        Robolectric.buildService(RecomUpdater.class, service).create().startCommand(0, 1);
        await(() -> !servers.recom.reports().isEmpty());
        // Each report body is a JSON object whose "report" member carries the fields the tests
        // assert on; only the first report is read.
        return new JSONObject(servers.recom.reports().get(0)).getJSONObject("report");
    }

    @Test
    public void theUpdaterRanksTheAppsByTheirSharedConceptsAndReports() throws Exception {
        // Method 9 takes the five newest apps; the developer's thermometer is one of them, so it is
        // not recommended.
        install("com.example.camera", "com.example.trails", "com.example.forecast", "com.example.fishing",
                "com.example.maps", "com.example.dev.thermometer");
        // The updater reads the ranking method from this key, so it is written before start-up
        // runs.
        prefs.edit().putInt("method", 9).commit();
        JSONObject report = startAndRunTheUpdater();

        // rain radar 2.3, compass 1.5, hygrometer 1.33, tides 1.17, GPS speed 1.0, ski map 0.94
        assertEquals("0005000100030004000b0009", prefs.getString("APPSFORYOULIST", ""));
        // The list above holds six four-character ids in rank order; the method that produced it
        // is stored alongside it.
        assertEquals(9, prefs.getInt("APPSFORYOUMETHOD", -1));
        assertEquals(9, report.getInt("Method"));
        // Six apps matched, and all six are absent from the device.
        assertEquals(6, report.getInt("Matching"));
        assertEquals(6, report.getInt("NotInstalled"));
        assertEquals(5, report.getJSONArray("AppsRanks").getJSONObject(0).getInt("AppId"));
        assertEquals(2, report.getJSONArray("AppsRanks").getJSONObject(0).getInt("MatchCnt"));
        // MinRelev equals the last ranked app's relevance, the ski map's 0.94, checked to within
        // 0.001.
        assertEquals(0.94, report.getDouble("MinRelev"), 0.001);
        // the camera, sixth newest, is not among the chosen apps
        assertFalse(com.rennenia.applib.recom.RecomDatabase.getUserPackages(context).contains("com.example.camera"));
    }

    @Test
    public void withTwoAppsTheUpdaterListsTenOfTheDevelopersAppsAtRandom() throws Exception {
        install("com.example.trails", "com.example.dev.compass");
        prefs.edit().putInt("method", 0).commit();
        JSONObject report = startAndRunTheUpdater();

        String list = prefs.getString("APPSFORYOULIST", "");
        Set<String> ids = new HashSet<>();
        // The list is cut into four-character ids; a set is used so that a repeated id would make
        // the count fall below ten.
        for (int i = 0; i < list.length(); i += 4) {
            ids.add(list.substring(i, i + 4));
        }
        assertEquals(10, ids.size());
        assertEquals(0, report.getInt("Method"));
        // Method 0 reports no ranks.
        assertFalse(report.has("AppsRanks"));
        // The expected count hangs on the random draw: the test treats id 0001 as an app installed
        // here, so when it is drawn only nine of the ten are missing.
        assertEquals(ids.contains("0001") ? 9 : 10, report.getInt("NotInstalled"));
    }

    @Test
    public void aNewListOpensTheAppsListScreenOnceWithTheRankedApps() throws Exception {
        install("com.example.trails", "com.example.forecast", "com.example.fishing", "com.example.maps",
                "com.example.dev.thermometer");
        // the stored A4U configuration has the recommendations (feature 1) on
        prefs.edit().putInt("method", 9).putInt("Feat", 1 | 2 | 4 | 8).commit();
        // The first start runs the updater and stores the new list; the list screen is looked for
        // on the next start.
        startAndRunTheUpdater();

        MainActivity next = start();
        Intent shown = nextScreen(next);
        assertEquals(AlertActivity.class.getName(), shown.getComponent().getClassName());
        // TYPE 10 marks the apps list screen.
        assertEquals(10, shown.getByteExtra("TYPE", (byte) -1));
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, shown).setup().get();
        ListView list = screen.findViewById(R.id.freeAppsList);
        // Entries load asynchronously, so the test waits until both ranked apps are listed and the
        // second has finished loading; titles come out in rank order.
        await(() -> list.getAdapter().getCount() == 2
                && !((AppEntry) list.getAdapter().getItem(1)).isLoading);
        assertEquals("com.example.dev.rainradar", ((AppEntry) list.getAdapter().getItem(0)).title);
        assertEquals("com.example.dev.compass", ((AppEntry) list.getAdapter().getItem(1)).title);

        // A third start with the same preferences must not open the list screen again: either
        // nothing is started or a different alert type is.
        MainActivity again = start();
        Intent other = nextScreen(again);
        assertTrue("a list that was seen is not shown again", other == null || other.getByteExtra("TYPE", (byte) -1) != 10);
    }

    @Test
    public void aNewA4uConfigurationChangesTheFeaturesAndTheRunningAppFollows() throws Exception {
        // The rule marks the A4U configuration as fetched just now; removing the mark makes this
        // start-up fetch it from the server.
        prefs.edit().remove("a4uUptime").commit();
        List<Intent> updates = new ArrayList<>();
        // The receiver is registered before start() so the update broadcast cannot be missed;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from the app itself.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(A4uUpdateTask.ACTION_UPDATED), Context.RECEIVER_NOT_EXPORTED);
        MainActivity activity = start();
        // the running activity receives the same broadcast in the same pass of the main looper
        await(() -> !updates.isEmpty());
        // 13 is 8+4+1, so of the four feature bits only 2 is clear.
        assertEquals(13, prefs.getInt("Feat", 0));
        // The banner settings are replaced by the fetched configuration too; the first banner's
        // unit id is checked.
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdBannersConfig.loadBannerConfigs(context)[0].unitId);
        // Feature 2 (the exit dialog) is off in the new configuration: back asks for a second press,
        // and the second press within two seconds exits.
        ShadowDialog.reset();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No looper time passes between the two presses, so the second falls inside the two-second
        // window and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
