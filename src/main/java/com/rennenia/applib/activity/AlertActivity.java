/*
 * Shows one of several full-screen prompts in a single activity, picked by the byte "TYPE" extra
 * that onCreate reads and showScreen dispatches: rate-us, feedback form, two share choosers, a buy
 * prompt, a Play Services prompt, a no-connection screen and a recommended-apps list. Each show
 * method fills the shared header views, inflates its own content into the content container and
 * wires buttons that mostly broadcast an action string, start another activity and finish. The
 * finishOnRelease flag is set true in onCreate and cleared by most dismiss paths, and it decides
 * whether the lifecycle callbacks call DeviceUtils.releaseSound. On screen 10 a LoadAppsTask fills
 * an AppListAdapter from a background thread through UiUpdateRunnable posts. On that screen
 * otherAppClicked separates exits that are already logged from a plain leave, which onStop logs as
 * "button home".
 */
package com.rennenia.applib.activity;

import billing.BillingHelper;

import app.config.AnalyticsTracker;
import app.config.DeviceUtils;

import banner.ConfigHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.applib.a4u.A4UInstallVerifier;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pool.Drawables;
import pool.Ids;
import pool.Layouts;
import pool.Strings;

import apps.AppEntry;
import apps.AppUtils;
import apps.ServerUtils;

public class AlertActivity extends Activity {
    /**
     * Public intent extra names. showRateUsScreen reads the icon id and the store link, and both
     * showRateUsScreen and showFeedbackLayout read finishAfterKey.
     */
    public static String rateUsAppIconKey = "rate_us_app_icon";
    public static String rateUsAppLinkKey = "rate_us_app_link";
    public static String finishAfterKey = "finish_after";

    /**
     * Analytics category and action names passed to analyticsTracker.logEvent. The labels vary per
     * call: a button name or an app id.
     */
    private final String analyticsCategory = "Apps4You";
    private final String clickOtherAction = "click_other";
    private final String clickOfflineAction = "click_app_offline";
    private final String clickOnlineAction = "click_app_online";
    private final String displayAction = "display";
    /**
     * Screen code from the "TYPE" extra. Besides choosing the screen, it limits the back, power
     * and stop logging to screen 10, and onDestroy skips the lock-state call for 8 and 5.
     */
    private byte screenType;

    private RelativeLayout contentLayout;
    private String[] shareMessages;
    private String shareTitle;

    // free a4u apps
    private int[] freeAppIcons;
    /**
     * Parallel arrays filled from the free_apps_* extras in showFreeAppsScreen. loadApps reads all
     * four at the same index up to freeAppTitles.length, so the other three need at least that
     * many elements.
     */
    private String[] freeAppTitles;
    private String[] freeAppDescriptions;
    private String[] freeAppLinks;
    /**
     * Set from the "free_apps_app_type" extra. A value of 1 switches the other-apps button to its
     * alternate store URI, and the value is handed to AppUtils.loadAppEntry for every loaded
     * entry.
     */
    private byte appType = 0;
    /**
     * Set true in onCreate. While it stays true, onPause, onStop, onDestroy and loss of window
     * focus all call DeviceUtils.releaseSound. Most dismiss buttons clear it before finish, and
     * the feedback and rate-us "later" paths set it to finishAfter.
     */
    private boolean finishOnRelease;
    // finish activity after user feedback - the user confirmed the "rate us" rating and gave feedback
    private boolean finishAfter;
    /**
     * Lazily filled by getPreferences; use that method rather than the field, which is null until
     * the first call.
     */
    private SharedPreferences preferences;

    /**
     * Taken from ServerUtils.getMethod and passed to LoadAppsTask. Tracking calls instead use
     * getAppsForYouMethod, which reads the stored "APPSFORYOUMETHOD" preference, so the two values
     * can differ.
     */
    private int appsForYouMethod;

    /**
     * Null unless onStart found Play Services, so every logging call checks it first.
     */
    private AnalyticsTracker analyticsTracker;

    /**
     * Reset to false in onResume and set by every tracked exit from screen 10 (back, power, close,
     * other apps, list click). onStop logs "button home" only while it is still false.
     */
    private boolean otherAppClicked;
    /**
     * Written by loadApps on the background thread and read by trackEvent. When false, trackEvent
     * reports method 11 instead of the passed method.
     */
    private boolean usingServerList;

    // share apps related
    private String appName = "App by Sample Studio";
    /**
     * These link defaults only survive until showShareAppChooser overwrites them from the extras.
     * A missing link extra becomes "nolink", which drops that store line from the shared text.
     */
    private String googlePlayLink = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    private String samsungAppsLink = "";
    private String windowsPhoneLink = "";
    private String appStoreLink = "";


    /**
     * Bit tested by isFeatureEnabled against the stored "Feat" mask.
     */
    private int featureFlag = 1;
    /**
     * -5 marks "not read yet" for getAppsForYouMethod. A stored or default value of -1 is cached
     * like any other value.
     */
    private int appsForYouCache = -5;

    /**
     * ConfigHelper.attach runs at construction, before onCreate and before any view exists.
     */
    public AlertActivity() {
        super();
        ConfigHelper.attach(this);
    }

    /**
     * Screen 1. Header extras are hidden and the close button clears finishOnRelease, so closing
     * skips the sound release calls.
     */
    private void showBuyAdBlockPrompt() {
        findViewById(Ids.headerExtraView).setVisibility(View.INVISIBLE);
        findViewById(Ids.otherAppsButton).setVisibility(View.INVISIBLE);
        findViewById(Ids.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnRelease = false;
                finish();
            }
        });
        ((ImageView) findViewById(Ids.headerIcon))
                .setImageResource(Drawables.adblockIcon);
        ((TextView) findViewById(Ids.headerTitle)).setText(Strings.buyAdblockTitle);
        RelativeLayout wrapper = findViewById(Ids.contentContainer);
        View v = getLayoutInflater().inflate(Layouts.buyAdblockContent, wrapper, true);

        v.findViewById(Ids.buyAdblockButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared on both branches. With no network the activity stays open on top of the
                // settings screen.
                finishOnRelease = false;
                // check the internet connection
                if (DeviceUtils.isNetworkAvailable(AlertActivity.this)) {
                    // Sets the same lock state that onDestroy also sets for this screen, then
                    // broadcasts the buy request and finishes.
                    DeviceUtils.setLockState((byte) 127);
                    sendBroadcast(new Intent(
                            "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"));
                    finish();
                } else {
                    DeviceUtils.openNetworkSettings(AlertActivity.this);
                }
            }
        });
    }

    /**
     * Screen 6. It lists every activity that accepts plain-text ACTION_SEND and builds a
     * per-target message from the app name and up to four store links taken from the extras.
     */
    private void showShareAppChooser() {
        findViewById(Ids.otherAppsButton).setVisibility(View.INVISIBLE);
        findViewById(Ids.closeButton).setVisibility(View.INVISIBLE);
        findViewById(Ids.headerIcon).setVisibility(View.GONE);

        // Reads the extras without a null check, so this screen needs the launching intent to
        // carry extras.
        Bundle b = getIntent().getExtras();
        appName = b.getString("share_app_name");
        googlePlayLink = b.getString("share_google_app_link");
        samsungAppsLink = b.getString("share_samsung_app_link");
        appStoreLink = b.getString("share_appstore_app_link");
        windowsPhoneLink = b.getString("share_windowsphone_link");
        // Each absent link is replaced with "nolink" so the message builders can test with equals.
        // For example, if only the Google Play link is given, the message keeps that one store
        // line and drops the other three.
        if (googlePlayLink == null)
            googlePlayLink = "nolink";
        if (samsungAppsLink == null)
            samsungAppsLink = "nolink";
        if (appStoreLink == null)
            appStoreLink = "nolink";
        if (windowsPhoneLink == null)
            windowsPhoneLink = "nolink";
        ((TextView) findViewById(Ids.headerTitle)).setText(getString(Strings.shareAppTitle));

        // This intent is used only to query matching activities; the one actually started is built
        // anew in the click handler.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        contentLayout = findViewById(Ids.contentContainer);

        ListView listView = new ListView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        listView.setDivider(null);
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        listView.setLayoutParams(params);
        contentLayout.addView(listView);

        // Each matching activity becomes one list row, in the order the package manager returns
        // them.
        List<ResolveInfo> activities = this.getPackageManager().queryIntentActivities(shareIntent,
                0);
        final ChooserAdapter adapter = new ChooserAdapter(this, Layouts.chooserItem,
                activities.toArray());
        listView.setAdapter(adapter);

        // Open selected application when clicked
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Intent aShareIntent = new Intent(Intent.ACTION_SEND);
                aShareIntent.setType("text/plain");

                // The clicked row's ResolveInfo supplies the package name and the target activity
                // class.
                ResolveInfo info = (ResolveInfo) adapter.getItem(position);
                String packageName = info.activityInfo.packageName;
                // A package name containing "android.gm" or "mail" gets a subject plus an HTML
                // body with link anchors. Every other target gets plain text with
                // newline-separated links.
                if (packageName.contains("android.gm") || packageName.contains("mail")) {
                    String emailText = getString(Strings.shareMailIntro)
                            + (googlePlayLink.equals("nolink") ? ""
                                    : "<br />Google Play: <a href=\"" + googlePlayLink + "\">"
                                            + googlePlayLink + "</a>")
                            + (samsungAppsLink.equals("nolink") ? ""
                                    : "<br />Samsung Apps: <a href=\"" + samsungAppsLink + "\">"
                                            + samsungAppsLink + "</a>")
                            + (appStoreLink.equals("nolink") ? ""
                                    : "<br />AppStore: <a href=\"" + appStoreLink + "\">"
                                            + appStoreLink + "</a>")
                            + (windowsPhoneLink.equals("nolink") ? ""
                                    : "<br />Windows Phone: <a href=\"" + windowsPhoneLink + "\">"
                                            + windowsPhoneLink + "</a>") + "<br />"
                            + getString(Strings.shareTextFooter);
                    // Subject is the app name followed by a string resource suffix.
                    aShareIntent.putExtra(Intent.EXTRA_SUBJECT, appName
                            + getString(Strings.shareMailSubjectSuffix));
                    // Html.fromHtml turns the anchors into spans so mail clients receive styled
                    // text rather than raw tags.
                    aShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));
                } else {
                    aShareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            getString(Strings.shareTextIntro)
                                    + " "
                                    + appName
                                    + getString(Strings.shareTextAfterName)
                                    + (googlePlayLink.equals("nolink") ? ""
                                            : "\nGoogle Play: " + googlePlayLink + "\n")
                                    + (samsungAppsLink.equals("nolink") ? ""
                                            : "\nSamsung Apps: " + samsungAppsLink + "\n")
                                    + (appStoreLink.equals("nolink") ? ""
                                            : "\nAppStore: " + appStoreLink + "\n")
                                    + (windowsPhoneLink.equals("nolink") ? ""
                                            : "\nWindows Phone: " + windowsPhoneLink + "\n")
                                    + "\n"
                                    + getString(Strings.shareTextFooter)
                            );
                }
                // The broadcast goes out before the share activity starts, so listeners hear about
                // the choice even if starting the target fails.
                sendBroadcast(new Intent("SHARE_SELECTED"));

                // Targets the chosen component directly, so the system chooser is bypassed.
                ActivityInfo activity = info.activityInfo;
                ComponentName componentName = new ComponentName(activity.packageName, activity.name);
                aShareIntent.setClassName(componentName.getPackageName(),
                        componentName.getClassName());
                startActivity(aShareIntent);
                finish();
            }
        });
    }

    /**
     * Screen 7. Same chooser as showShareAppChooser, but the text comes from the def_msg,
     * mail_title and mail_msg extras instead of being built from store links.
     */
    private void showShareMessageChooser() {
        findViewById(Ids.otherAppsButton).setVisibility(View.INVISIBLE);
        findViewById(Ids.closeButton).setVisibility(View.INVISIBLE);
        findViewById(Ids.headerIcon).setVisibility(View.GONE);
        findViewById(Ids.headerExtraView).setVisibility(View.GONE);

        Bundle b = getIntent().getExtras();

        shareTitle = b.getString("share_title");
        // Without a "share_title" extra the header keeps the layout's own title text.
        if (shareTitle != null)
            ((TextView) findViewById(Ids.headerTitle)).setText(shareTitle);
        // Slot 0 is the empty fallback subject, slot 1 the default message, and slots 2 and 3 the
        // mail subject and body, each possibly null.
        shareMessages = new String[4];
        shareMessages[0] = "";
        shareMessages[1] = b.getString("def_msg");
        shareMessages[2] = b.getString("mail_title");
        shareMessages[3] = b.getString("mail_msg");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        contentLayout = findViewById(Ids.contentContainer);

        ListView listView = new ListView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        listView.setDivider(null);
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        listView.setLayoutParams(params);
        contentLayout.addView(listView);

        List<ResolveInfo> activities = this.getPackageManager().queryIntentActivities(shareIntent,
                0);
        final ChooserAdapter adapter = new ChooserAdapter(this, Layouts.chooserItem,
                activities.toArray());
        listView.setAdapter(adapter);

        // Open selected application when clicked
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Intent aShareIntent = new Intent(Intent.ACTION_SEND);
                aShareIntent.setType("text/plain");
                String subject = "";
                String text = "";

                ResolveInfo info = (ResolveInfo) adapter.getItem(position);
                String packageName = info.activityInfo.packageName;
                if (packageName.contains("android.gm") || packageName.contains("mail")) {
                    // Mail targets fall back per field. With no mail_title the subject is empty,
                    // and with no mail_msg the default message is used as the HTML body.
                    subject = shareMessages[2] == null ? shareMessages[0] : shareMessages[2];
                    text = shareMessages[3] == null ? shareMessages[1] : shareMessages[3];
                    aShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    aShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                } else {
                    // Non-mail targets always get the default message as plain text, even when
                    // mail extras are present.
                    text = shareMessages[1];
                    aShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                }
                sendBroadcast(new Intent("SHARE_SELECTED"));

                ActivityInfo activity = info.activityInfo;
                ComponentName componentName = new ComponentName(activity.packageName, activity.name);
                aShareIntent.setClassName(componentName.getPackageName(),
                        componentName.getClassName());
                startActivity(aShareIntent);
                finish();
            }
        });
    }

    /**
     * Prompts user to enable Google Play Services when required.
     */
    private void showGoogleServicesPrompt(boolean upgradeRequired) {
        ((ImageView) findViewById(Ids.headerIcon))
                .setImageResource(Drawables.playServicesIcon);
        // Screens 4 and 5 share this method. The boolean only switches the message text between
        // the missing and upgrade variants.
        findViewById(Ids.otherAppsButton).setVisibility(View.INVISIBLE);
        String msgText = getString(upgradeRequired ? Strings.playServicesUpgradeMessage
                : Strings.playServicesMissingMessage);
        findViewById(Ids.headerTitle).setVisibility(View.INVISIBLE);

        findViewById(Ids.closeButton).setVisibility(View.INVISIBLE);
        RelativeLayout wrapper = findViewById(Ids.contentContainer);
        View v = getLayoutInflater().inflate(Layouts.promptContent, wrapper, true);

        TextView tw = v.findViewById(Ids.promptMessage);
        tw.setText(msgText);
        Button button = v.findViewById(Ids.promptPositiveButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check the internet connection
                if (DeviceUtils.isNetworkAvailable(AlertActivity.this)) {
                    // Opens the store page for the Play Services package. finishOnRelease stays
                    // true on this path, so the lifecycle release calls still run.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri
                            .parse("market://details?id=com.google.android.gms"));
                    startActivity(intent);
                    finish();
                } else {
                    DeviceUtils.openNetworkSettings(AlertActivity.this);
                }
            }
        });
        button.setText(Strings.playServicesInstallText);

        // The same button variable is reused for the later and never buttons of the prompt layout.
        button = v.findViewById(Ids.promptLaterButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishOnRelease = false;
                finish();
            }
        });
        button.setText(Strings.playServicesLaterText);

        button = v.findViewById(Ids.promptExtraButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores false under BillingHelper.playServicesPromptKey, so callers that check
                // this flag can stop showing the prompt.
                DeviceUtils.saveFlag(AlertActivity.this, BillingHelper.playServicesPromptKey, false);
                finishOnRelease = false;
                finish();
            }
        });
        button.setText(Strings.playServicesNeverText);
    }

    /**
     * With no stored "Feat" the mask defaults to 8|4|2 = 14, and 14 & 1 = 0, so the feature reads
     * as disabled. A stored mask of 15 gives 15 & 1 = 1, so it reads as enabled.
     */
    private boolean isFeatureEnabled() {
        return (getPreferences().getInt("Feat", 8 | 4 | 2) & featureFlag) == featureFlag;
    }

    /**
     * Records only when the feature bit is set and the stored method is 0 or more, so the default
     * of -1 suppresses tracking. The tracker call is skipped when the tracker is null, but
     * AppUtils.recordEvent still runs.
     */
    private void trackEvent(int method, String action, String label) {
        if (isFeatureEnabled() && getAppsForYouMethod() >= 0) {
            if (analyticsTracker != null)
                analyticsTracker.logRecommendationEvent(usingServerList ? method
                        : 11, action, label, 1L);
            AppUtils.recordEvent(AlertActivity.this, usingServerList ? method
                    : 11, action, label);
        }
    }

    /**
     * Screen 9, also opened by the rate-us extra button, which passes finishAfter through the
     * intent.
     */
    private void showFeedbackLayout() {
        findViewById(Ids.otherAppsButton).setVisibility(View.INVISIBLE);
        findViewById(Ids.headerExtraView).setVisibility(View.VISIBLE);
        findViewById(Ids.headerIcon).setVisibility(View.GONE);
        findViewById(Ids.closeButton).setVisibility(View.GONE);
        // finish activity after user feedback - the user confirmed the "rate us" rating and
        // gave feedback
        finishAfter = getIntent().getBooleanExtra(finishAfterKey, true);
        ((TextView) findViewById(Ids.headerTitle)).setText(Strings.feedbackTitle);

        RelativeLayout wrapper = findViewById(Ids.contentContainer);
        View v = getLayoutInflater().inflate(Layouts.formContent, wrapper, true);
        TextView tw = v.findViewById(Ids.formMessage);
        tw.setText(Strings.feedbackMessage);
        tw.setTextColor(Color.rgb(128, 12, 137));

        v.findViewById(Ids.formDismissButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When finishAfter holds, FINISH_REQUEST is broadcast and finishOnRelease stays
                // true, so the sound release calls run during teardown. Otherwise both are
                // skipped.
                if (finishAfter) {
                    sendBroadcast(new Intent(
                            "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
                }
                finishOnRelease = finishAfter;
                finish();
            }
        });
        v.findViewById(Ids.formActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the feedback form in a browser before finishing. The broadcast and flag
                // rules match the dismiss button.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://feedback.example/form"));
                startActivity(intent);
                if (finishAfter) {
                    sendBroadcast(new Intent(
                            "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
                }
                finishOnRelease = finishAfter;
                finish();
            }
        });
    }

    /**
     * Caches the DeviceUtils preferences on the first call. Later calls return the same object, so
     * it is only fetched once per activity instance.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = DeviceUtils.getPreferences(AlertActivity.this);
        }

        return preferences;
    }

    /**
     * Reads "APPSFORYOUMETHOD" once and caches it, so later preference changes are not seen by
     * this activity instance.
     */
    private int getAppsForYouMethod() {
        if (appsForYouCache == -5) {
            appsForYouCache = getPreferences().getInt("APPSFORYOUMETHOD", -1);
        }

        return appsForYouCache;
    }

    /**
     * Every back press clears finishOnRelease. On screen 10, otherAppClicked is set only when the
     * tracker exists, so without a tracker onStop still treats the exit as untracked.
     */
    @Override
    public void onBackPressed() {
        // on the free apps screen the back press is reported as a click on "other"
        if (screenType == 10) {
            if (analyticsTracker != null) {
                otherAppClicked = true;
                analyticsTracker.logEvent(analyticsCategory, clickOtherAction, "button back", 1L);
            }
        }
        finishOnRelease = false;
        finish();
    }

    /**
     * Maps 0 rate-us, 1 buy prompt, 4 and 5 Play Services prompts, 6 and 7 share choosers, 8
     * no-connection, 9 feedback and 10 free apps.
     */
    private void showScreen(byte type) {
        switch (type) {
            case 1: {
                showBuyAdBlockPrompt();
                break;
            }

            case 6: {
                showShareAppChooser();
                break;
            }

            case 10: {
                showFreeAppsScreen();
                break;
            }

            case 4: {
                showGoogleServicesPrompt(false);
                break;
            }

            case 5: {
                showGoogleServicesPrompt(true);
                break;
            }

            case 9: {
                showFeedbackLayout();
                break;
            }

            case 8: {
                showWirelessSettingsScreen();
                break;
            }

            case 7: {
                showShareMessageChooser();
                break;
            }

            case 0: {
                showRateUsScreen();
                break;
            }

            // Any other code, including 2 and 3, finishes at once while finishOnRelease is still
            // true.
            default: {
                finish();
                return;
            }
        }
    }

    /**
     * Screen 10. It reads the bundled fallback apps from the extras, shows a list whose only row
     * is the loading row, and then starts LoadAppsTask to replace it.
     */
    private void showFreeAppsScreen() {
        Log.d("OnBackTest", "onBackPresed - a4u - activity - step start layout");
        Bundle b = getIntent().getExtras();
        freeAppIcons = b.getIntArray("free_apps_icns");
        freeAppTitles = b.getStringArray("free_apps_titls");
        freeAppDescriptions = b.getStringArray("free_apps_descr");
        freeAppLinks = b.getStringArray("free_apps_links");
        // This value, not getAppsForYouMethod, is the one LoadAppsTask uses to parse and fetch
        // ids.
        appsForYouMethod = ServerUtils.getMethod(this);
        appType = b.getByte("free_apps_app_type");

        findViewById(Ids.closeButton).setVisibility(View.VISIBLE);
        findViewById(Ids.headerExtraView).setVisibility(View.INVISIBLE);
        findViewById(Ids.headerIcon).setVisibility(View.GONE);

        ((TextView) findViewById(Ids.headerTitle)).setText(Strings.freeAppsTitle);
        RelativeLayout wrapper = findViewById(Ids.contentContainer);
        @SuppressWarnings("unused")
        View v = getLayoutInflater().inflate(Layouts.freeAppsContent, wrapper, true);

        // The adapter is created with the loading row already in place, so the list shows progress
        // as soon as it is attached.
        AppListAdapter appListAdapter = new AppListAdapter();
        AsyncTask<Void, Void, Void> appsTask = new LoadAppsTask(appListAdapter, appsForYouMethod);
        ListView listView = findViewById(Ids.freeAppsList);
        listView.setAdapter(appListAdapter);

        // With a network it flags and logs the click and opens the store's publisher page. Without
        // one it opens network settings. Either way the activity stays open.
        findViewById(Ids.otherAppsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check the internet connection
                if (DeviceUtils.isNetworkAvailable(AlertActivity.this)) {
                    otherAppClicked = true;
                    if (analyticsTracker != null) {
                        analyticsTracker.logEvent(analyticsCategory, clickOtherAction,
                                "OtherApps", 1L);
                    }
                    Intent intent;
                    // appType 1 uses its own URI with NEW_TASK and CLEAR_TOP; every other value
                    // uses a market search.
                    if (appType == 1) {
                        intent = new Intent();
                        intent.setData(Uri.parse("samsungapps://SellerDetail/YOUR_SELLER_ID"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                    }
                    AlertActivity.this.startActivity(intent);
                } else {
                    DeviceUtils.openNetworkSettings(AlertActivity.this);
                }
            }
        });

        // Unlike most close buttons this one leaves finishOnRelease true. It also broadcasts
        // A4UCLOSING before finishing.
        findViewById(Ids.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(analyticsCategory, clickOtherAction,
                            "button \"X\"", 1L);
                }
                otherAppClicked = true;
                sendBroadcast(new Intent(
                        "com.rennenia.applib.activity.AlertActivity.A4UCLOSING"));
                finish();
            }
        });

        Log.d("OnBackTest", "onBackPresed - a4u - activity - layout done");
        Log.d("OnBackTest", "onBackPresed - a4u - activity - start async loading");
        // Executed last, after the list, adapter and buttons are wired, so rows posted by the task
        // find a ready adapter.
        appsTask.execute();
    }

    /**
     * Screen 8. onDestroy skips the lock-state call for this screen.
     */
    private void showWirelessSettingsScreen() {
        findViewById(Ids.headerExtraView).setVisibility(View.INVISIBLE);
        findViewById(Ids.otherAppsButton).setVisibility(View.INVISIBLE);
        findViewById(Ids.headerIcon).setVisibility(View.GONE);
        findViewById(Ids.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnRelease = false;
                finish();
            }
        });
        ((TextView) findViewById(Ids.headerTitle)).setText(Strings.noConnectionTitle);

        RelativeLayout wrapper = findViewById(Ids.contentContainer);
        View v = getLayoutInflater().inflate(Layouts.formContent, wrapper, true);
        v.findViewById(Ids.formActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no settings activity exists the exception is swallowed and the activity
                    // still finishes with finishOnRelease true.
                    startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
                } catch (ActivityNotFoundException ae) {
                    // can't find any activity to open wireless settings
                }
                finish();
            }
        });
        v.findViewById(Ids.formDismissButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss and close buttons clear finishOnRelease; the settings button does
                // not.
                finishOnRelease = false;
                finish();
            }
        });
    }

    /**
     * Screen 0, also shown when "TYPE" is missing.
     */
    private void showRateUsScreen() {
        // Without an icon id the header icon is hidden. Without a link, the app's own store page
        // is rated.
        final int resId = getIntent().getIntExtra(rateUsAppIconKey, -1);
        // finish activity after user feedback - the user confirmed the "rate us" rating and
        // gave feedback
        finishAfter = getIntent().getBooleanExtra(finishAfterKey, true);
        final String link = getIntent().hasExtra(rateUsAppLinkKey) ? getIntent().getStringExtra(rateUsAppLinkKey)
                : "market://details?id=" + getPackageName();

        if (resId != -1)
            ((ImageView) findViewById(Ids.headerIcon)).setImageResource(
                    resId);
        else
            findViewById(Ids.headerIcon).setVisibility(View.GONE);
        findViewById(Ids.headerExtraView).setVisibility(View.INVISIBLE);
        findViewById(Ids.otherAppsButton).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(Ids.headerTitle)).setText(Strings.rateUsTitle);
        findViewById(Ids.closeButton).setVisibility(View.INVISIBLE);
        RelativeLayout wrapper = findViewById(Ids.contentContainer);
        View v = getLayoutInflater().inflate(Layouts.promptContent, wrapper, true);

        v.findViewById(Ids.promptPositiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check the internet connection
                if (DeviceUtils.isNetworkAvailable(AlertActivity.this)) {
                    // Saves choice 1 and broadcasts RATE_US_CLICKED before opening the store link.
                    // With no network neither happens and network settings open instead.
                    DeviceUtils.saveRateUsChoice(
                            AlertActivity.this, 1);
                    sendBroadcast(new Intent("RATE_US_CLICKED"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                    finish();
                } else {
                    DeviceUtils.openNetworkSettings(AlertActivity.this);
                }
            }
        });
        v.findViewById(Ids.promptLaterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves choice 0 even without a network. The FINISH_REQUEST broadcast and
                // finishOnRelease follow finishAfter, as in the feedback screen.
                DeviceUtils.saveRateUsChoice(
                        AlertActivity.this, 0);
                if (finishAfter) {
                    sendBroadcast(new Intent(
                            "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
                }
                finishOnRelease = finishAfter;
                finish();
            }
        });
        // The extra button counts as a rating (choice 1), then starts a new instance of this
        // activity on screen 9. finishOnRelease is cleared so this instance does not release the
        // sound while the new one takes over.
        v.findViewById(Ids.promptExtraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check the internet connection
                if (DeviceUtils.isNetworkAvailable(AlertActivity.this)) {
                    DeviceUtils.saveRateUsChoice(
                            AlertActivity.this, 1);
                    sendBroadcast(new Intent("RATE_US_CLICKED"));
                    finishOnRelease = false;
                    startActivity(new Intent(AlertActivity.this, AlertActivity.class)
                            .putExtra("TYPE", (byte) 9)
                            .putExtra(finishAfterKey, finishAfter));
                    finish();
                } else {
                    DeviceUtils.openNetworkSettings(AlertActivity.this);
                }
            }
        });
    }


    /**
     * Adapter listing recommended apps, with a loading row kept at the end.
     */
    class AppListAdapter extends BaseAdapter {
        /**
         * Invariant until removeLoadingItem: loadingItem is the last element. addItem and addEntry
         * rely on it by removing the last element before appending.
         */
        private LinkedList<AppEntry> entryList;
        /**
         * Holds the most recently inflated loading-row view.
         */
        private View entries;
        private AppEntry loadingItem;

        /**
         * The entry is appended first and then marked as loading. Both happen before any getView
         * call, so the order is harmless.
         */
        public AppListAdapter() {
            super();
            entryList = new LinkedList<>();
            loadingItem = new AppEntry();
            entryList.add(loadingItem);
            loadingItem.isLoading = true;
        }

        /**
         * Replaces the trailing loading row with the new entry and puts the loading row back. For
         * example, [loading] becomes [A, loading].
         */
        public void addItem(String title, String description, String link, int iconResId) {
            entryList.removeLast();
            entryList.addLast(new AppEntry(title, description, link, iconResId));
            entryList.addLast(loadingItem);
            notifyDataSetChanged();
        }

        public void addEntry(AppEntry e) {
            entryList.removeLast();
            entryList.addLast(e);
            entryList.addLast(loadingItem);
            notifyDataSetChanged();
        }

        /**
         * Drops the last element, the loading row, and refreshes the list. It is called once by
         * publishResults after loading ends.
         */
        public void removeLoadingItem() {
            entryList.removeLast();
            notifyDataSetChanged();
        }

        @Override
        public AppEntry getItem(int position) {
            return entryList != null ? entryList.get(position) : null;
        }

        @Override
        public int getCount() {
            return entryList != null ? entryList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return entryList != null ? position : -1;
        }

        /**
         * Rows are always freshly inflated and convertView is not reused. The loading entry gets
         * the progress layout, and every other entry gets a title, a description, an icon and a
         * click handler.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppEntry item = getItem(position);

            // AppListAdapter marks only its own loadingItem as loading.
            if (item.isLoading) {
                convertView = entries = getLayoutInflater().inflate(Layouts.appListLoadingItem,
                        parent, false);
            } else {
                convertView = getLayoutInflater().inflate(Layouts.appListItem, parent, false);
                TextView tv = convertView.findViewById(Ids.appItemTitle);
                tv.setText(item.title);
                tv = convertView.findViewById(Ids.appItemDescription);
                tv.setText(item.description);
                ImageView iw = convertView.findViewById(Ids.appItemIcon);

                // Entries with a loaded bitmap show it; the rest fall back to the icon resource
                // id. Both branches install the same click behaviour.
                if (item.bitmap != null) {
                    iw.setImageBitmap(item.bitmap);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The entry is looked up by position when the click happens. Online,
                            // the click is tracked, flagged, the link opened and the app id
                            // remembered through A4UInstallVerifier; offline, it is tracked and
                            // network settings open.
                            if (DeviceUtils.isNetworkAvailable(AlertActivity.this)) {
                                if (analyticsTracker != null) {
                                    trackEvent(getAppsForYouMethod(), "CLICK_WHEN_ONLINE", ""
                                            + entryList.get(position).getAppId());
                                    analyticsTracker.logEvent(analyticsCategory,  clickOnlineAction, ""
                                            + entryList.get(position).getAppId(), 1L);
                                }
                                otherAppClicked = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri
                                        .parse(entryList.get(position).link));
                                startActivity(intent);

                                // Records the clicked app id with "METHOD_A4U" right after opening
                                // its link.
                                A4UInstallVerifier.rememberInstall(AppListAdapter.this.getActivity(),
                                        entryList.get(position).getAppId(), "METHOD_A4U");
                            } else {
                                if (analyticsTracker != null) {
                                    trackEvent(getAppsForYouMethod(), "CLICK_WHEN_OFFLINE", ""
                                            + entryList.get(position).getAppId());
                                    analyticsTracker.logEvent(analyticsCategory, clickOfflineAction, ""
                                            + entryList.get(position).getAppId(), 1L);
                                }
                                DeviceUtils.openNetworkSettings(AlertActivity.this);
                            }
                        }
                    });
                } else {
                    // Bundled entries from the free_apps_icns extra carry only a resource id,
                    // which is used here as the icon.
                    iw.setImageResource(item.iconResId);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (DeviceUtils.isNetworkAvailable(AlertActivity.this)) {
                                if (analyticsTracker != null) {
                                    trackEvent(getAppsForYouMethod(), "CLICK_WHEN_ONLINE", ""
                                            + entryList.get(position).getAppId());
                                    analyticsTracker.logEvent(analyticsCategory, clickOnlineAction, ""
                                            + entryList.get(position).getAppId(), 1L);
                                }
                                otherAppClicked = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri
                                        .parse(entryList.get(position).link));
                                startActivity(intent);

                                A4UInstallVerifier.rememberInstall(AppListAdapter.this.getActivity(),
                                        entryList.get(position).getAppId(), "METHOD_A4U");
                            } else {
                                if (analyticsTracker != null) {
                                    trackEvent(getAppsForYouMethod(), "CLICK_WHEN_OFFLINE", ""
                                            + entryList.get(position).getAppId());
                                    analyticsTracker.logEvent(analyticsCategory, clickOfflineAction, ""
                                            + entryList.get(position).getAppId(), 1L);
                                }
                                DeviceUtils.openNetworkSettings(AlertActivity.this);
                            }
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Gives the click handlers the outer activity.
         */
        final AlertActivity getActivity() {
            return AlertActivity.this;
        }
    }

    /**
     * Runs loadApps off the main thread and publishResults on it; both read and write outer
     * activity fields.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        AppListAdapter adapter;
        String countryCode;
        int appsForYouMethod;

        public LoadAppsTask(AppListAdapter adapter, int appsForYouMethod) {
            super();
            this.adapter = adapter;
            this.appsForYouMethod = appsForYouMethod;
            // Takes the first two characters of the locale string, upper-cased; for example
            // "en_US" gives "EN".
            countryCode = getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        }

        /**
         * Filter installed apps out of apps list. Uses package name to do that.
         */
        private int[] filterInstalledApps(int[] appIds) {
            // Ids are mapped to links, and any link that contains an installed package name as a
            // substring is dropped. The survivors are mapped back to ids, and null is returned
            // when nothing is left.
            ArrayList<String> appLinks = AppUtils.getAppLinks(AlertActivity.this, appIds);
            if (appLinks.isEmpty())
                return null;

            try {
                List<ApplicationInfo> installedApps = DeviceUtils.getInstalledApplications(
                        AlertActivity.this, PackageManager.GET_META_DATA);

                for (ApplicationInfo installedApp : installedApps) {
                    // Iterates backwards so removing index i does not shift the links still to be
                    // checked.
                    for (int i = appLinks.size() - 1; i >= 0; i--) {
                        if (appLinks.get(i).contains(installedApp.packageName)) {
                            appLinks.remove(i);
                        }
                    }
                }
                
                if (appLinks.isEmpty())
                    return null;
                
                int[] result = new int[appLinks.size()];
                for (int i = 0; i < appLinks.size(); i++) {
                    result[i] = AppUtils.getAppId(AlertActivity.this, appLinks.get(i));
                }
                return result;
            } catch (Exception e) {
                // If listing installed apps or mapping ids fails, the unfiltered ids are returned,
                // so installed apps may still be shown.
                return appIds;
            }
        }

        /**
         * Picks an id list, with the stored server list first when the feature bit is set and the
         * local list otherwise. It then posts at most two new entries, or the bundled fallback
         * list, to the adapter on the UI thread.
         */
        protected Void loadApps(Void... params) {
            int[] appIds = null;

            if (isFeatureEnabled()) {
                // Try the stored app id list first.
                usingServerList = true;
                // Stored lists of two characters or fewer are skipped and treated as empty.
                String list = getPreferences().getString("APPSFORYOULIST", "");

                if (list.length() > 2) {
                    appIds = ServerUtils.parseIdList(list, appsForYouMethod);
                }
            }
            // List is empty. Fall back to the locally built list.
            if (appIds == null || appIds.length == 0) {
                // Resetting the flag on fallback makes trackEvent report method 11 for this
                // session.
                usingServerList = false;
                appIds = AppUtils.fetchAppIds(AlertActivity.this, appsForYouMethod, countryCode);
            }

            boolean newAppsAvaliable = false;
            // newAppsAvaliable is computed on the unfiltered ids, before installed apps are
            // removed, so both it and a non-empty filtered list are required below.
            if (appIds != null) {
                // Check if there are any apps not downloaded. If so, return true.
                newAppsAvaliable = AppUtils.hasNewApps(AlertActivity.this, appIds);
                // Remove installed apps from list.
                appIds = filterInstalledApps(appIds);
            }
            // With two or more ids the first two are loaded. With exactly one, it is paired with
            // the first bundled app when the bundled arrays exist. Otherwise nothing is posted and
            // only the loading row remains until publishResults removes it.
            if (newAppsAvaliable && appIds != null && appIds.length > 0) {
                // New apps are available.
                if (appIds.length > 1) {
                    // Load first two apps.
                    AppEntry ae = AppUtils.loadAppEntry(AlertActivity.this, appIds[0], appType,
                            countryCode);
                    AppEntry ae2 = AppUtils.loadAppEntry(AlertActivity.this, appIds[1], appType,
                            countryCode);
                    // Each post becomes one addEntry call on the UI thread, in posting order.
                    runOnUiThread(new UiUpdateRunnable(ae, adapter));
                    runOnUiThread(new UiUpdateRunnable(ae2, adapter));
                } else if (appIds.length == 1 && freeAppTitles != null
                        && freeAppDescriptions != null && freeAppLinks != null
                        && freeAppIcons != null && freeAppTitles.length > 0) {
                    // Load one new app and the first bundled app.
                    AppEntry ae = AppUtils.loadAppEntry(AlertActivity.this, appIds[0], appType,
                            countryCode);
                    runOnUiThread(new UiUpdateRunnable(ae, adapter));
                    runOnUiThread(new UiUpdateRunnable(freeAppTitles[0], freeAppDescriptions[0],
                            freeAppLinks[0], freeAppIcons[0], adapter));
                }
            } else if (freeAppTitles != null && freeAppDescriptions != null && freeAppLinks != null
                    && freeAppIcons != null) {
                // No new apps to show. Load default list bundled with app.
                for (int i = 0; i < freeAppTitles.length; i++) {
                    // Every bundled app is posted, one row per index of freeAppTitles.
                    runOnUiThread(new UiUpdateRunnable(freeAppTitles[i], freeAppDescriptions[i],
                            freeAppLinks[i], freeAppIcons[i], adapter));
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after loading. It removes the loading row, then logs a display
         * event for each remaining entry, but only when the tracker exists.
         */
        protected void publishResults(Void result) {
            adapter.removeLoadingItem();
            if (analyticsTracker != null) {
                // Walks the adapter's list directly; the isLoading check skips any loading entry
                // still present.
                for (AppEntry appEntry : adapter.entryList) {
                    if (!appEntry.isLoading) {
                        trackEvent(getAppsForYouMethod(), "DISPLAY",
                                "" + appEntry.getAppId());
                        analyticsTracker.logEvent(analyticsCategory, displayAction, ""
                                + appEntry.getAppId(), 1L);
                    }
                }
            }
            Log.d("OnBackTest", "onBackPresed - a4u - activity - finish async loading");
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Delegates completion to publishResults.
            publishResults(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Background work is delegated to loadApps.
            return loadApps(params);
        }
    }

    /**
     * Rows for the share choosers. Each row shows the label and icon of the target's application,
     * not of the activity, so two activities from one app look alike.
     */
    class ChooserAdapter extends ArrayAdapter<Object> {
        Activity activity;
        Object[] items;
        int layoutResId;

        public ChooserAdapter(Activity mainActivity, int textViewResourceId,
                Object[] objects) {
            super(mainActivity, textViewResourceId, objects);

            this.activity = mainActivity;
            this.items = objects;
            this.layoutResId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Reuses a recycled row when one is given and inflates only when none exists.
            if (view == null) {
                view = getLayoutInflater().inflate(layoutResId,
                        parent, false);
            }

            TextView textView = view.findViewById(Ids.chooserItemLabel);
            textView.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo
                    .loadLabel(activity.getPackageManager()).toString());

            ImageView imageView = view.findViewById(Ids.chooserItemIcon);
            imageView.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo
                    .loadIcon(activity.getPackageManager()));

            return view;
        }
    }
    
    /**
     * Runnable for adding items to UI ListView.
     */
    
    class UiUpdateRunnable implements Runnable {
        String title, description, link;
        int iconResId;
        AppListAdapter adapter;
        /**
         * One of two modes. When item is set the runnable adds that prepared entry; otherwise it
         * builds one from the four bundled fields.
         */
        AppEntry item;

        public UiUpdateRunnable(String title, String description, String link, int iconResId,
                AppListAdapter adapter) {
            super();
            this.title = title;
            this.description = description;
            this.link = link;
            this.iconResId = iconResId;
            this.adapter = adapter;
        }

        public UiUpdateRunnable(AppEntry item, AppListAdapter adapter) {
            super();
            this.item = item;
            this.adapter = adapter;
        }

        @Override
        public void run() {
            // Called on the UI thread through runOnUiThread, so adapter changes and
            // notifyDataSetChanged stay on the main thread.
            if (item != null)
                adapter.addEntry(item);
            else
                adapter.addItem(title, description, link, iconResId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes every configuration change to ConfigHelper with the application object.
        ConfigHelper.applyConfiguration(getApplication(), newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.alertActivity);

        // A missing "TYPE" extra reads as 0 and opens the rate-us screen.
        screenType = getIntent().getByteExtra("TYPE", (byte) 0);
        // Set before showScreen, so a screen's own handlers, or the default case finishing, see it
        // as true unless they clear it.
        finishOnRelease = true;
        showScreen(screenType);
    }

    @Override
    protected void onDestroy() {
        Log.i("Parrent", "onDestroy");
        // Screens 8 and 5 leave the lock state alone; every other screen sets it to 127 on
        // destroy.
        if (screenType != 8
                && screenType != 5) {
            DeviceUtils.setLockState((byte) 127);
        }
        // Together with onPause, onStop and focus loss, releaseSound can run several times per
        // close; each call only checks finishOnRelease.
        if (finishOnRelease)
            DeviceUtils.releaseSound();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (screenType == 10) {
            // On screen 10 the power key counts as an "other" exit and sets otherAppClicked, so
            // onStop does not also log "button home". The key is still passed to super.
            if (keyCode == KeyEvent.KEYCODE_POWER) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(analyticsCategory, clickOtherAction, "button power", 1L);
                }
                otherAppClicked = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.i("Parrent", "onPause");
        if (finishOnRelease)
            DeviceUtils.releaseSound();
        super.onPause();
    }

    @Override
    protected void onResume() {
        otherAppClicked = false;
        // Calls ensureSound only when the sound is not already active.
        if (!DeviceUtils.isSoundActive(AlertActivity.this))
            DeviceUtils.ensureSound(AlertActivity.this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tracker is created only when checkPlayServices returns true. If the check later
        // fails, a tracker from an earlier onStart is kept.
        if (DeviceUtils.checkPlayServices(this, true)) {
            analyticsTracker = AnalyticsTracker.getInstance(this);
        }
    }

    @Override
    protected void onStop() {
        if (finishOnRelease)
            DeviceUtils.releaseSound();
        // Logs "button home" for screen 10 when no tracked exit happened since the last onResume.
        if (screenType == 10) {
            if (!otherAppClicked && analyticsTracker != null) {
                analyticsTracker.logEvent(analyticsCategory, clickOtherAction, "button home", 1L);
            }
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only focus loss acts: with finishOnRelease set it releases the sound and broadcasts
        // "you_should_stop_sound". Regaining focus only reaches super.
        if (!hasFocus && finishOnRelease) {
            DeviceUtils.releaseSound();
            sendBroadcast(new Intent("you_should_stop_sound"));
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
