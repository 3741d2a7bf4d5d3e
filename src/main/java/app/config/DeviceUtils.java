package app.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.rennenia.applib.activity.AlertActivity;

import java.util.List;

import applib.BaseApplication;

/**
 * Device and app-state helpers shared by the screens: preferences and the purchase flags that
 * billing writes.
 */
public class DeviceUtils {

    private static final String PREMIUM_PURCHASED = "premium_purchased";
    private static final String PREMIUM_PROMO_PURCHASED = "premium_promo_purchased";
    private static final String ADBLOCK_PURCHASED = "adblock_purchased";
    /**
     * Thirty minutes in milliseconds, i.e. 1,800,000.
     */
    private static final long SESSION_GAP = 30 * 60 * 1000L;
    private static final int RATE_US_SESSION = 5;
    private static final String RATE_US_CHOICE = "rate_us_choice";
    /**
     * Static, so it lasts only for the process; 127 blocks further Play services prompts until the
     * app restarts.
     */
    private static byte lockState;

    /**
     * The app's background sound, when it plays one.
     */
    private static MediaPlayer sound;

    /**
     * The address of a network service: the setting under key, or the service's own address.
     */
    public static String getServiceUrl(String key, String defaultUrl) {
        Context context = BaseApplication.getInstance();
        // The built-in address applies until the application instance exists; after that, a stored
        // setting under key overrides it.
        return context == null ? defaultUrl : getPreferences(context).getString(key, defaultUrl);
    }

    /**
     * The default preferences file, which the settings screen writes too.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True once the premium product, at full or promotional price, has been bought.
     */
    public static boolean isPremium(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Either flag is enough; each setter below writes only its own flag.
        return preferences.getBoolean(PREMIUM_PURCHASED, false) || preferences.getBoolean(PREMIUM_PROMO_PURCHASED, false);
    }

    public static void setPremiumPurchased(Context context, boolean purchased) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        getPreferences(context).edit().putBoolean(PREMIUM_PURCHASED, purchased).apply();
    }

    public static void setPremiumPromoPurchased(Context context, boolean purchased) {
        getPreferences(context).edit().putBoolean(PREMIUM_PROMO_PURCHASED, purchased).apply();
    }

    public static void setAdblockPurchased(Context context, boolean purchased) {
        getPreferences(context).edit().putBoolean(ADBLOCK_PURCHASED, purchased).apply();
    }

    /**
     * True once "remove ads" has been bought.
     */
    public static boolean hasNoAdsPurchase(Context context) {
        return getPreferences(context).getBoolean(ADBLOCK_PURCHASED, false);
    }

    /**
     * Users who paid are not asked for ad consent.
     */
    public static boolean shouldRequestConsent(Context context) {
        // Either purchase, premium or no-ads, skips the consent request.
        return !isPremium(context) && !hasNoAdsPurchase(context);
    }

    /**
     * Only a device with telephony has a network country to read.
     */
    public static boolean shouldLoadCountryCode(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isTablet(Context context) {
        // Large and extra-large screen layouts both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Tells the user that the action needs a connection, with the way to the network settings.
     */
    public static void showNetworkError(Activity activity) {
        activity.startActivity(new Intent(activity, AlertActivity.class).putExtra("TYPE", (byte) 8));
    }

    public static void openNetworkSettings(Activity activity) {
        try {
            // A device with no wireless settings screen does nothing.
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * 127 after a helper screen has been dismissed: no further prompt is shown in this run.
     */
    public static void setLockState(byte state) {
        lockState = state;
    }

    public static void saveFlag(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 1 when the user went to rate the app, 0 for "later".
     */
    public static void saveRateUsChoice(Context context, int choice) {
        getPreferences(context).edit().putInt(RATE_US_CHOICE, choice).apply();
    }

    /**
     * True when Google Play services can be used. When not, and asked to, the user is offered to
     * install or update them, unless they said never or a helper screen was already dismissed.
     */
    public static boolean checkPlayServices(Context context, boolean prompt) {
        int status = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
        if (status == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            return true;
        }
        // Asks at most once per process; the stored switch defaults to true, so users are asked
        // until they turn it off.
        if (prompt && lockState != 127 && getPreferences(context).getBoolean(billing.BillingHelper.playServicesPromptKey, true)) {
            lockState = 127;
            // Type 5 when only an update is needed, 4 for any other failure status.
            byte type = status == com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? (byte) 5 : (byte) 4;
            // NEW_TASK lets this start from a context that is not an activity.
            context.startActivity(new Intent(context, AlertActivity.class).putExtra("TYPE", type)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // False when there is no ConnectivityManager, no active network, or it is not connected.
        return info != null && info.isConnected();
    }

    /**
     * The analytics switch of the settings screen.
     */
    public static boolean isAnalyticsEnabled(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean("googleanalytics", defaultValue);
    }

    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("googleanalytics", enabled).apply();
    }

    public static void setLanguage(Context context, String language) {
        // commit, unlike the apply calls here, stores the language before the caller continues.
        getPreferences(context).edit().putString("language", language).commit();
    }

    /**
     * The language chosen in the settings, as a language tag; empty follows the system.
     */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString("language", "");
    }

    /**
     * Counts a new session when the app comes back after more than half an hour; at the fifth,
     * a user who has not rated the app is asked to.
     */
    public static void logSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        long now = System.currentTimeMillis();
        // The time is updated on every call, so the gap is measured from the previous call; calls
        // every 20 minutes never add a session.
        SharedPreferences.Editor editor = preferences.edit().putLong("last_session_time", now);
        // With no stored time, 0 is used, so the first call always counts as a new session.
        if (now - preferences.getLong("last_session_time", 0L) > SESSION_GAP) {
            int sessions = preferences.getInt("session_count", 0) + 1;
            editor.putInt("session_count", sessions);
            // The prompt is tied to exactly the fifth session; when that session is offline or a
            // choice exists, later sessions pass 5 without asking.
            if (sessions == RATE_US_SESSION && !preferences.contains(RATE_US_CHOICE) && isNetworkAvailable(context)) {
                context.startActivity(new Intent(context, AlertActivity.class).putExtra("TYPE", (byte) 0)
                        .putExtra(AlertActivity.rateUsAppIconKey, applib.Drawables.appIcon)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        editor.apply();
    }

    public static void stopSound() {
        if (sound != null && sound.isPlaying()) {
            // pause keeps the playback position, so ensureSound resumes from there.
            sound.pause();
        }
    }

    /**
     * Plays the app's background sound (raw resource applib_background_sound) where it has one.
     */
    public static void ensureSound(Context context) {
        if (sound == null) {
            // 0 means the app has no such raw resource, and no sound is played.
            int id = context.getResources().getIdentifier("applib_background_sound", "raw", context.getPackageName());
            if (id == 0) {
                return;
            }
            // One player for the whole process, built on the application context so it outlives
            // any activity.
            sound = MediaPlayer.create(context.getApplicationContext(), id);
            sound.setLooping(true);
        }
        sound.start();
    }

    public static boolean isSoundActive(Context context) {
        return sound != null && sound.isPlaying();
    }

    public static void releaseSound() {
        if (sound != null) {
            sound.release();
            // Set to null so the next ensureSound creates a new player.
            sound = null;
        }
    }

    /**
     * The app's page in the store app, or on the store's web site when no store app is there.
     * Offline, the no-connection screen instead.
     */
    public static void openStorePage(Activity activity) {
        if (!isNetworkAvailable(activity)) {
            showNetworkError(activity);
            return;
        }
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the store app; without one, ActivityNotFoundException falls
            // back to the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * An e-mail to support about the app, with its links under the message.
     */
    public static void sendSupportEmail(Activity activity, String appName, String appLink, String rateLink, String email, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The body is the message, a blank line, then the app link and the rate link, each on its
        // own line.
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + appLink + "\n" + rateLink);
        try {
            // The chooser lets the user pick the mail app; with none installed, nothing happens.
            activity.startActivity(Intent.createChooser(intent, appName));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * The feedback screen, which leads to the feedback form; the app stays open afterwards.
     */
    public static void sendFeedback(Activity activity, String brand, String rateLink, String promoLink, String privacyLink, String moreAppsLink) {
        // finishAfterKey false keeps the calling screen open after the feedback screen.
        activity.startActivity(new Intent(activity, AlertActivity.class).putExtra("TYPE", (byte) 9)
                .putExtra(AlertActivity.finishAfterKey, false));
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        return context.getPackageManager().getInstalledApplications(flags);
    }
}
