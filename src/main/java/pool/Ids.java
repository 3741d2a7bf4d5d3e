/*
 * Gives shared helper screens fixed names for this app's view ids, so their code reads Ids fields
 * instead of R. The ids fall into groups: the alert header and frame, then the buy-adblock, form
 * and prompt contents, then the free-apps list with its row views, and the chooser row.
 */
package pool;

import com.dranotia.barometer.R;

/**
 * View ids of the helper screens (AlertActivity).
 */
public final class Ids {
    /**
     * The alert frame's header views, its two bottom buttons and the container that holds the
     * content.
     */
    public static final int headerExtraView = R.id.alertHeaderExtra;
    public static final int headerIcon = R.id.alertHeaderIcon;
    public static final int headerTitle = R.id.alertHeaderTitle;
    public static final int otherAppsButton = R.id.alertOtherApps;
    public static final int closeButton = R.id.alertClose;
    public static final int contentContainer = R.id.alertContent;
    public static final int buyAdblockButton = R.id.buyAdblockButton;
    /**
     * The form content's two buttons and its message text.
     */
    public static final int formActionButton = R.id.formActionButton;
    public static final int formDismissButton = R.id.formDismissButton;
    public static final int formMessage = R.id.formMessage;
    /**
     * The prompt content's message and its three buttons.
     */
    public static final int promptMessage = R.id.promptMessage;
    public static final int promptPositiveButton = R.id.promptPositiveButton;
    public static final int promptLaterButton = R.id.promptLaterButton;
    public static final int promptExtraButton = R.id.promptExtraButton;
    /**
     * The free-apps list and the views of each app row in it.
     */
    public static final int freeAppsList = R.id.freeAppsList;
    public static final int appItemTitle = R.id.appItemTitle;
    public static final int appItemDescription = R.id.appItemDescription;
    public static final int appItemIcon = R.id.appItemIcon;
    /**
     * The label and icon of one chooser row.
     */
    public static final int chooserItemLabel = R.id.chooserItemLabel;
    public static final int chooserItemIcon = R.id.chooserItemIcon;
}
