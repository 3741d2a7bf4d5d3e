/*
 * Re-exports layout resource ids from the app's generated R class as constants for the applib
 * code, covering the base activity, loader and side menu layouts.
 */
package applib;

import com.dranotia.barometer.R;

public final class Layouts {
    public static final int activityBase = R.layout.activity_base;
    public static final int loader = R.layout.loader;
    public static final int sideMenuHeader = R.layout.side_menu_header;
    public static final int sideMenuFooter = R.layout.side_menu_footer;
    public static final int sideMenuItem = R.layout.side_menu_item;
}
