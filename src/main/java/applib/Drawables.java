/*
 * Gives the app's drawable resource ids constants under the names used elsewhere, one constant per
 * drawable.
 */
package applib;

import com.dranotia.barometer.R;

public final class Drawables {
    public static final int appIcon = R.drawable.ic_launcher;
    public static final int bannerPlaceholder = R.drawable.applib_placeholder_image;
    public static final int menuHome = R.drawable.ic_menu_home;
    public static final int menuRemoveAds = R.drawable.ic_menu_remove_ads;
    public static final int menuRate = R.drawable.ic_menu_rate;
    public static final int menuFeedback = R.drawable.ic_menu_feedback;
    /**
     * menuExtra uses the settings icon.
     */
    public static final int menuExtra = R.drawable.ic_menu_settings;
    public static final int menuUpdate = R.drawable.ic_menu_update;
}
