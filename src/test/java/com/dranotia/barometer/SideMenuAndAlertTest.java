/*
 * Checks the side menu items of the main screen and each type of AlertActivity screen, which the
 * byte TYPE extra selects. start() launches the main screen and drains the activity starts its
 * start-up made, so a later getNextStartedActivity returns only what a click caused. click() finds
 * a menu row by item id and clicks it, and alert() builds an AlertActivity of a given type
 * directly. Screens answer through broadcasts, recorded by listen(), and the main activity acts on
 * some of them: it finishes on a finish request and starts a purchase on a buy request, which the
 * tests see in the BillingClient log.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.dranotia.barometer.activities.MainActivity;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.utils.InAppUpdateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SideMenuAndAlertTest {
    @Rule
    public final StubServers servers = new StubServers();

    private final Context context = RuntimeEnvironment.getApplication();

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Two seconds of idle run start-up work; the empty loop then discards every activity start
        // queued so far.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // starts of the start-up
        }
        return activity;
    }

    /**
     * Item ids are matched through the adapter's getItemId; the row view is built by getView and
     * clicked, and a second of idle runs what the click posted. False means no row has that id,
     * which the tests use to assert that an item is listed.
     */
    private static boolean click(MainActivity activity, int item) {
        ListView menu = activity.findViewById(R.id.sideMenuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == item) {
                menu.getAdapter().getView(i, null, menu).performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return true;
            }
        }
        return false;
    }

    private static AlertActivity alert(byte type, Intent extras) {
        // setClass and putExtra change the caller's intent in place, so extras the caller set
        // travel with the type.
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), AlertActivity.class).putExtra("TYPE", type);
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    private List<String> listen() {
        // The list fills as matching broadcasts arrive; tests check it after idling the main
        // looper, which delivers them.
        List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // Two actions are namespaced under AlertActivity and two are bare strings; all four must
        // be in the filter for the receiver to hear them.
        for (String action : new String[] {"com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST",
                "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK", "SHARE_SELECTED", "RATE_US_CLICKED"}) {
            filter.addAction(action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        return actions;
    }

    @Test
    public void sideMenuItemsDoTheirActions() {
        MainActivity activity = start();
        // 1100 is remove ads: the purchase flow for barometer_remove_ads must show up in the
        // BillingClient log.
        assertTrue(click(activity, 1100));
        assertTrue("remove ads reaches the store stand-in", ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(log -> log.msg.startsWith("purchase flow for barometer_remove_ads")));

        // 1200 opens the store page over https here, while the rate screen below uses a market:
        // link.
        assertTrue(click(activity, 1200));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dranotia.barometer", rate.getDataString());

        // 1300 opens the feedback screen, AlertActivity type 9.
        assertTrue(click(activity, 1300));
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(9, feedback.getByteExtra("TYPE", (byte) -1));
    }

    @Test
    public void updateItemAppearsForAnUpdateAndAsksTheUpdateManager() {
        FakeAppUpdateManager updates = new FakeAppUpdateManager(context);
        // The fake reports an update with version code 2 and is placed in the InAppUpdateManager
        // singleton before start-up queries it.
        updates.setUpdateAvailable(2);
        InAppUpdateManager.getInstance().setAppUpdateManager(updates);
        MainActivity activity = start();
        // Clicking the update item must leave the fake showing its confirmation dialog.
        assertTrue("item 900 is listed", click(activity, 900));
        assertTrue(updates.isConfirmationDialogVisible());
        // The singleton outlives the test, so the fake is removed again.
        InAppUpdateManager.getInstance().setAppUpdateManager(null);
    }

    @Test
    public void offlineTheStorePageGivesTheNoConnectionScreen() {
        MainActivity activity = start();
        // No active network from here on; start-up already ran while online.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(activity, 1200);
        Intent noConnection = shadowOf(activity).getNextStartedActivity();
        // Type 8 is the no-connection screen, built directly below to check its content.
        assertEquals(8, noConnection.getByteExtra("TYPE", (byte) -1));

        AlertActivity screen = alert((byte) 8, new Intent());
        assertEquals("No connection", ((TextView) screen.findViewById(R.id.alertHeaderTitle)).getText().toString());
        // The action button opens the wireless settings and closes the alert.
        screen.findViewById(R.id.formActionButton).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateAndFeedbackScreensSendTheirBroadcastsAndBaseActivityFinishes() {
        List<String> actions = listen();
        // The main activity must exist so its receiver can answer the finish request below.
        MainActivity main = start();
        AlertActivity rate = alert((byte) 0, new Intent());
        assertEquals("Rate Barometer", ((TextView) rate.findViewById(R.id.alertHeaderTitle)).getText().toString());
        // The positive button both broadcasts RATE_US_CLICKED and opens the store through a
        // market: link.
        rate.findViewById(R.id.promptPositiveButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(actions.contains("RATE_US_CLICKED"));
        assertEquals("market://details?id=com.dranotia.barometer", shadowOf(rate).getNextStartedActivity().getDataString());

        AlertActivity feedback = alert((byte) 9, new Intent());
        assertEquals("Feedback", ((TextView) feedback.findViewById(R.id.alertHeaderTitle)).getText().toString());
        // Dismissing feedback broadcasts the finish request, and the running main activity
        // finishes on it.
        feedback.findViewById(R.id.formDismissButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(actions.contains("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
        assertTrue("BaseActivity finishes on FINISH_REQUEST", main.isFinishing());
    }

    @Test
    public void buyAdblockScreenAsksTheAppToBuy() {
        List<String> actions = listen();
        MainActivity main = start();
        AlertActivity buy = alert((byte) 1, new Intent());
        assertEquals("Remove ads", ((TextView) buy.findViewById(R.id.alertHeaderTitle)).getText().toString());
        // The buy button broadcasts BUY_ADBLOCK; a second of idle lets the main activity receive
        // it and start the purchase flow, which leaves it running.
        buy.findViewById(R.id.buyAdblockButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(actions.contains("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"));
        assertTrue("BaseActivity's showBuyDialog reaches the store stand-in", ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(log -> log.msg.startsWith("purchase flow for barometer_remove_ads")));
        assertFalse(main.isFinishing());
    }

    @Test
    public void shareScreensListTheShareAppsAndAnnounceTheChoice() {
        List<String> actions = listen();
        // A single mail app is made to answer a text ACTION_SEND, so the share list has exactly
        // one row.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        // Type 6 takes the app name and store link as extras; its list is the first child of the
        // alert content.
        AlertActivity share = alert((byte) 6, new Intent().putExtra("share_app_name", "Barometer")
                .putExtra("share_google_app_link", "https://play.google.com/store/apps/details?id=com.dranotia.barometer"));
        ListView list = (ListView) ((android.view.ViewGroup) share.findViewById(R.id.alertContent)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the row broadcasts SHARE_SELECTED and starts the share, whose subject is built
        // from the app name.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(actions.contains("SHARE_SELECTED"));
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("Barometer - try it", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        // Type 7 takes a default message and must put a view in the content area.
        AlertActivity message = alert((byte) 7, new Intent().putExtra("def_msg", "Hello"));
        assertNotNull(((android.view.ViewGroup) message.findViewById(R.id.alertContent)).getChildAt(0));
    }

    @Test
    public void playServicesScreensOfferTheInstall() {
        // Type 4 says Play services are missing, naming the app in its message.
        AlertActivity missing = alert((byte) 4, new Intent());
        assertEquals("Google Play services are missing; some of Barometer will not work.",
                ((TextView) missing.findViewById(R.id.promptMessage)).getText().toString());
        AlertActivity upgrade = alert((byte) 5, new Intent());
        assertEquals("Install", ((TextView) upgrade.findViewById(R.id.promptPositiveButton)).getText().toString());
        upgrade.findViewById(R.id.promptExtraButton).performClick();
        // The extra button stores false under the prompt key; reading with a default of true shows
        // the value was actually written.
        assertFalse(app.config.DeviceUtils.getPreferences(context).getBoolean(billing.BillingHelper.playServicesPromptKey, true));
    }
}
