/*
 * Copies view ids from the app's generated R class into constants, so code can refer to the base
 * layout, the side menu and its header, footer and menu-item views through this class. Each
 * constant equals its R.id field.
 */
package applib;

import com.dranotia.barometer.R;

/**
 * View ids of the base layout, the side menu and its header and footer.
 */
public final class Ids {
    /**
     * content, drawerLayout and splashImage belong to the base layout; the ad container and banner
     * placeholder follow.
     */
    public static final int content = R.id.content;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int splashImage = R.id.splashImage;
    public static final int adContainer = R.id.adContainer;
    public static final int bannerPlaceholder = R.id.bannerPlaceholder;
    /**
     * The rest are the side menu's views: its image and list, the footer and its link, the header
     * and the two views of each menu item.
     */
    public static final int drawerImage = R.id.drawerImage;
    public static final int sideMenuList = R.id.sideMenuList;
    public static final int sideMenuFooter = R.id.sideMenuFooter;
    public static final int sideMenuFooterInner = R.id.sideMenuFooterInner;
    public static final int footerLink = R.id.footerLink;
    public static final int footerDivider = R.id.footerDivider;
    public static final int headerBackground = R.id.headerBackground;
    public static final int headerTitle = R.id.headerTitle;
    public static final int headerIcon = R.id.headerIcon;
    public static final int menuItemIcon = R.id.menuItemIcon;
    public static final int menuItemTitle = R.id.menuItemTitle;
}
