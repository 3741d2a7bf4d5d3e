/*
 * Maps the text resources that the applib code uses onto the app's generated string ids. Shared
 * code can then read dialog titles, billing and store errors, store links, exit hints and side
 * menu labels without importing the app package. Each constant is a plain alias of one R.string
 * id.
 */
package applib;

import com.dranotia.barometer.R;

public final class Strings {
    public static final int alreadyPremiumTitle = R.string.already_premium_title;
    public static final int alreadyPremiumMessage = R.string.already_premium_message;
    public static final int billingError = R.string.billing_error;
    public static final int loading = R.string.loading;
    public static final int storeErrorTitle = R.string.store_error_title;
    public static final int storeMissing = R.string.store_missing;
    public static final int samsungStoreMissing = R.string.samsung_store_missing;
    public static final int amazonStoreMissing = R.string.amazon_store_missing;
    public static final int storeLink = R.string.store_link;
    public static final int noAppToOpen = R.string.no_app_to_open;
    public static final int pressBackAgain = R.string.press_back_again;
    public static final int websiteUrl = R.string.website_url;
    /**
     * The menu header title reuses the app name string instead of a string of its own.
     */
    public static final int menuHeaderTitle = R.string.app_name;
    public static final int menuHome = R.string.menu_home;
    public static final int menuRemoveAds = R.string.menu_remove_ads;
    public static final int menuRate = R.string.menu_rate;
    public static final int menuFeedback = R.string.menu_feedback;
    /**
     * The extra menu entry takes the settings label.
     */
    public static final int menuExtra = R.string.menu_settings;
    public static final int menuUpdate = R.string.menu_update;
}
