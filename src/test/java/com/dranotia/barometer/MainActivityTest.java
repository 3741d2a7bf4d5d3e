/*
 * Tests the main screen under Robolectric: each test launches MainActivity through launch, then
 * clicks views or presses back and checks visibility, dialogs and stored preferences. launch idles
 * the main looper for five seconds of fake time, so delayed start-up work has run before any
 * assertion. Dialogs are read through ShadowDialog.getLatestDialog, and service starts through
 * nextService, which drains the application's started-service queue. The recommendation test
 * launches three times within one test, and all three launches share the same preferences.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.config.DeviceUtils;
import com.dranotia.barometer.activities.MainActivity;
import com.rennenia.applib.recom.RecomUpdater;
import dialog.RewardDialog;
import interstitials.InterstitialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final StubServers servers = new StubServers();

    /**
     * fromLauncher adds CATEGORY_LAUNCHER. Only the splash test passes true.
     */
    static MainActivity launch(boolean fromLauncher) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (fromLauncher) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return controller.get();
    }

    @Test
    public void launcherStartShowsSplashInterstitialThenContentAndConsentPrompt() {
        MainActivity activity = launch(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a launcher start is expected to show the interstitial, and the other tests launch
        // without the category.
        assertTrue(dialog instanceof InterstitialDialog);
        assertTrue(dialog.isShowing());
        // Clicking the close view runs its click listener, which a bare dismiss() would skip.
        dialog.findViewById(R.id.interstitialClose).performClick();
        // Runs the work the click posted before the views are read.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.splashImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertNotNull(activity.findViewById(R.id.pager));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerLayoutReal).getVisibility());
        assertEquals("Your privacy", ((TextView) activity.findViewById(R.id.bannerTitle)).getText().toString());
        // billing restored against the store stand-in, which holds no purchase
        assertFalse(DeviceUtils.isPremium(activity));
        assertNotNull(activity.getConsentController());
    }

    @Test
    public void acceptedConsentLoadsAdMobAndNoFillBringsTheOwnRotatingBanner() throws Exception {
        // bannerButton2 is the consent banner button that the test name treats as acceptance.
        MainActivity activity = launch(false);
        activity.findViewById(R.id.bannerButton2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        RelativeLayout root = activity.findViewById(R.id.rootContainer);
        ImageView banner = null;
        // Polls up to 50 rounds of 100 ms. Any ImageView child of rootContainer without an id
        // counts as the banner, so the search keeps the last one it sees.
        for (int wait = 0; wait < 50 && banner == null; wait++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child instanceof ImageView && child.getId() == View.NO_ID) {
                    banner = (ImageView) child;
                }
            }
        }
        assertNotNull("the own rotating banner is added after no fill", banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.finish();
    }

    @Test
    public void sideMenuListsItsItems() {
        MainActivity activity = launch(false);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(android.view.Gravity.START, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = activity.findViewById(R.id.sideMenuList);
        List<String> titles = new ArrayList<>();
        // Only SideMenuItem entries are collected, so adapter items of other types are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof sidemenu.SideMenuItem) {
                titles.add(((sidemenu.SideMenuItem) item).title);
            }
        }
        assertEquals(List.of("Home", "Remove ads", "Rate us", "Feedback", "Settings", "Premium", "About"), titles);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        // back closes the open drawer before anything else
        ShadowDialog.reset();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOffersTheExitDialog() {
        MainActivity activity = launch(false);
        // With no drawer open, back is expected to show the RewardDialog rather than finish.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog);
        dialog.findViewById(R.id.rewardExitButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recommendationsAreStartedOnlyWhenDue() {
        android.content.SharedPreferences prefs = DeviceUtils.getPreferences(RuntimeEnvironment.getApplication());
        // Three launches share these preferences: one with a stamp of now, one with a stamp 25
        // hours old (25 * 3600 * 1000 = 90 000 000 ms), and one with a zero stamp and changed
        // feature flags.
        prefs.edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
        launch(false);
        assertNull(nextService(RecomUpdater.class));

        prefs.edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        launch(false);
        assertNotNull(nextService(RecomUpdater.class));
        // A due start is also expected to rewrite the stamp to the current time, checked here as
        // within the last minute.
        assertTrue(prefs.getLong("LAST_RECOM_GENERATION", 0) > System.currentTimeMillis() - 60000);

        // Feature bit 1 off: never due.
        prefs.edit().putLong("LAST_RECOM_GENERATION", 0).putInt("Feat", 2 | 4 | 8).commit();
        // 2 | 4 | 8 is 14, so bit 1 is clear. A zero stamp, otherwise as old as possible, is then
        // expected to start nothing.
        launch(false);
        assertNull(nextService(RecomUpdater.class));
    }

    /**
     * Pops started-service intents until one names the given class, dropping those before it, and
     * returns null once the queue is empty. Because a miss empties the queue, a later call sees
     * only starts made after it.
     */
    private static Intent nextService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // getComponent is null for an implicit intent, and such intents are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }
}
