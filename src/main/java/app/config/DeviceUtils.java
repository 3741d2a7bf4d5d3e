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
    private static final long SESSION_GAP = 30 * 60 * 1000L;

    /**
     * The app's background sound, when it plays one.
     */
    private static MediaPlayer sound;

    /**
     * The address of a network service: the setting under key, or the service's own address.
     */
    public static String getServiceUrl(String key, String defaultUrl) {
        Context context = BaseApplication.getInstance();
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
        return preferences.getBoolean(PREMIUM_PURCHASED, false) || preferences.getBoolean(PREMIUM_PROMO_PURCHASED, false);
    }

    public static void setPremiumPurchased(Context context, boolean purchased) {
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
        return !isPremium(context) && !hasNoAdsPurchase(context);
    }

    /**
     * Only a device with telephony has a network country to read.
     */
    public static boolean shouldLoadCountryCode(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Tells the user that the action needs a connection.
     */
    public static void showNetworkError(Activity activity) {
        android.widget.Toast.makeText(activity, applib.Strings.noConnection, android.widget.Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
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
        getPreferences(context).edit().putString("language", language).commit();
    }

    /**
     * The language chosen in the settings, as a language tag; empty follows the system.
     */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString("language", "");
    }

    /**
     * Counts a new session when the app comes back after more than half an hour.
     */
    public static void logSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit().putLong("last_session_time", now);
        if (now - preferences.getLong("last_session_time", 0L) > SESSION_GAP) {
            editor.putInt("session_count", preferences.getInt("session_count", 0) + 1);
        }
        editor.apply();
    }

    public static void stopSound() {
        if (sound != null && sound.isPlaying()) {
            sound.pause();
        }
    }

    /**
     * The app's page in the store app, or on the store's web site when no store app is there.
     */
    public static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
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
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + appLink + "\n" + rateLink);
        try {
            activity.startActivity(Intent.createChooser(intent, appName));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Opens the feedback form.
     */
    public static void sendFeedback(Activity activity, String brand, String rateLink, String promoLink, String privacyLink, String moreAppsLink) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedback.example/form")));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        return context.getPackageManager().getInstalledApplications(flags);
    }
}
