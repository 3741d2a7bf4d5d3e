/*
 * Gives the app's icon drawables fixed names for shared code.
 */
package pool;

import com.dranotia.barometer.R;

public final class Drawables {
    public static final int adblockIcon = R.drawable.ic_menu_remove_ads;
    public static final int playServicesIcon = R.drawable.ic_play_services;
}
