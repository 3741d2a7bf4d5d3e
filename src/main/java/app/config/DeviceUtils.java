package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Device and app-state helpers shared by the screens: preferences and the purchase flags that
 * billing writes.
 */
public class DeviceUtils {

    private static final String PREMIUM_PURCHASED = "premium_purchased";
    private static final String PREMIUM_PROMO_PURCHASED = "premium_promo_purchased";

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
}
