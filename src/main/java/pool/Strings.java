/*
 * Names the string ids the helper screens use for titles, sharing texts, Play services prompts,
 * feedback and rating.
 */
package pool;

import com.dranotia.barometer.R;

/**
 * Texts of the helper screens (AlertActivity).
 */
public final class Strings {
    public static final int buyAdblockTitle = R.string.alert_buy_adblock_title;
    public static final int shareAppTitle = R.string.alert_share_app_title;
    /**
     * Pieces the share texts are assembled from: separate intro, after-name and footer parts for
     * text, and an intro and a subject suffix for mail.
     */
    public static final int shareMailIntro = R.string.alert_share_mail_intro;
    public static final int shareTextFooter = R.string.alert_share_footer;
    public static final int shareMailSubjectSuffix = R.string.alert_share_mail_subject_suffix;
    public static final int shareTextIntro = R.string.alert_share_text_intro;
    public static final int shareTextAfterName = R.string.alert_share_text_after_name;
    /**
     * Play services prompt texts: messages for an outdated or a missing install, and the install,
     * later and never buttons.
     */
    public static final int playServicesUpgradeMessage = R.string.alert_play_services_upgrade;
    public static final int playServicesMissingMessage = R.string.alert_play_services_missing;
    public static final int playServicesInstallText = R.string.alert_play_services_install;
    public static final int playServicesLaterText = R.string.alert_later;
    public static final int playServicesNeverText = R.string.alert_never;
    public static final int feedbackTitle = R.string.alert_feedback_title;
    public static final int feedbackMessage = R.string.alert_feedback_message;
    public static final int freeAppsTitle = R.string.alert_free_apps_title;
    /**
     * The no-connection title points at a string that lacks the alert_ prefix the others use.
     */
    public static final int noConnectionTitle = R.string.no_connection;
    public static final int rateUsTitle = R.string.alert_rate_us_title;
}
