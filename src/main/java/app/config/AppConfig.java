/*
 * Loads the library's settings from the host app's resources by looking up fixed resource names at
 * runtime, and serves them from one process-wide instance obtained through getInstance. Lookups go
 * through getString, getStringWithDefault, getStringArray and getDrawableId. These turn a missing
 * resource into a logged error plus a fallback value ("", a supplied default, null or 0) rather
 * than an exception. The store type is fixed once in the constructor and then selects the store
 * badge and the store name. The optional country code steers which banner ad config is chosen.
 * Billing and app-list settings are built as new inner objects on each request.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.util.Log;

import ads.FrontApp4YouAd;
import banners.AdBannersConfig;
import a4u.AdConfig;
import res.Drawables;
import res.Strings;

public class AppConfig {

    /**
     * Reads all four billing strings once, when built. A missing one comes back as an empty string
     * with an error log, not as null.
     */
    private class BillingConfig implements BillingSettings {

        private String rsaKey;
        private String adblockId;
        private String premiumId;
        private String premiumPromoId;

        public BillingConfig() {
            rsaKey = AppConfig.this.getString(appRsaKey, "App Public Key for Billing");
            adblockId = AppConfig.this.getString(appAdblockKey, "Adblock id for Billing");
            premiumId = AppConfig.this.getString(appPremiumKey, "Premium id for Billing");
            premiumPromoId = AppConfig.this.getString(appPremiumPromoKey, "Premium Promo id for Billing");
        }

        @Override
        public String getRsaKey() {
            return rsaKey;
        }

        @Override
        public String getAdblockId() {
            return adblockId;
        }

        @Override
        public String getPremiumId() {
            return premiumId;
        }

        @Override
        public String getPremiumPromoId() {
            return premiumPromoId;
        }


    }

    /**
     * Reads the four string arrays when built, and does not compare their lengths. An icon name
     * with no matching drawable gives id 0 at that position. A missing icons array leaves
     * getIconIds returning null.
     */
    private class App4YouConfig implements App4YouApps {

        private String names[];
        private String descriptions[];
        private String links[];
        private int iconIds[];

        public App4YouConfig() {
            names = AppConfig.this.getStringArray(app4YouNamesKey, "App4You Apps Names");
            descriptions = AppConfig.this.getStringArray(app4YouDescsKey, "App4You Apps Descriptions");
            links = AppConfig.this.getStringArray(app4YouLinksKey, "App4You Apps Links");

            String imgsNames[] = AppConfig.this.getStringArray(app4YouIconsKey, "App4You Apps Icons files names");

            if (imgsNames != null) {
                iconIds = new int[imgsNames.length];
                for (int i = 0; i < iconIds.length; i++)
                    iconIds[i] = AppConfig.this.getDrawableId(imgsNames[i], "Apps4You App icon drawables");
            }
        }

        @Override
        public String[] getNames() {
            return names;
        }

        @Override
        public String[] getDescriptions() {
            return descriptions;
        }

        @Override
        public String[] getLinks() {
            return links;
        }

        @Override
        public int[] getIconIds() {
            return iconIds;
        }
    }

    /**
     * A unit id matches when it is "ca-app-pub-", then 16 digits, "/", then 10 digits.
     * getAdBannerConfig skips AM configs whose unit id does not fully match.
     */
    private final String admobIdPattern = "ca\\-app\\-pub\\-\\d{16}\\/\\d{10}";

    /**
     * Each key below is a resource name passed to getIdentifier at runtime, so it must exactly
     * match the name used in the host app's resources.
     */
    private final String admobUnitIdKey = "applib_admob_unit_id";
    private final String interstitialIdKey = "applib_interstitial_id";

    private final String googlePlayLinkKey = "applib_google_play_link";
    private final String developerEmailKey = "applib_developer_email";
    private final String samsungAppsLinkKey = "applib_samsung_apps_link";
    private final String appStoreLinkKey = "applib_appstore_link";
    private final String winPhoneLinkKey = "applib_winphone_link";
    private final String appMarketLinkKey = "applib_app_market_link";

    private final String privacyLinkKey = "applib_privacy_link";
    private final String rateLinkKey = "applib_rate_link";
    private final String appLinkKey = "applib_app_link";
    private final String promoLinkKey = "applib_promo_link";
    private final String moreAppsLinkKey = "applib_more_apps_link";
    private final String placeholderImageKey = "applib_placeholder_image";

    private final String appRsaKey = "applib_app_rsa";

    private final String appAdblockKey = "applib_app_adblock";
    private final String appPremiumKey = "applib_app_premium";
    private final String appPremiumPromoKey = "applib_app_premium_promo";

    /**
     * isSamsungApp, and isAmazonApp with the key below, only test whether a string of that name
     * exists; its value is never read.
     */
    private final String isSamsungAppKey = "applib_is_samsung_app";
    private final String samsungAdblockGroupIdKey = "applib_samsung_adblock_group_id";
    private final String samsungAdblockItemIdKey = "applib_samsung_adblock_item_id";

    private final String isAmazonAppKey = "applib_is_amazon_app";

    private final String app4YouNamesKey = "applib_app4u_names";
    private final String app4YouDescsKey = "applib_app4u_descs";
    private final String app4YouLinksKey = "applib_app4u_links";
    private final String app4YouIconsKey = "applib_app4u_icons";

    private final String frontApp4YouIdsKey = "applib_frontapp4u_ids";
    private final String frontApp4YouLinksKey = "applib_frontapp4u_links";
    private final String frontApp4YouImgsKey = "applib_frontapp4u_imgs";
    /**
     * SharedPreferences key holding the next FrontApp4You index to show. Changing this string
     * loses the stored rotation position.
     */
    private final String adRotatorIndexKey = "ad_rotatror_index";

    //** Base params **//
    private boolean enabled = true;
    private Context context;

    /**
     * Stays null until getCountryCode runs. The constructor calls it only when
     * DeviceUtils.shouldLoadCountryCode allows, so getAdBannerConfig can see null here.
     */
    private String countryCode;

    /**
     * Holds -1 only until detectStoreType runs in the constructor; after that it is 0, 1 or 2.
     */
    private byte storeType = -1;


    private static AppConfig instance;

    private AppConfig(Context context) {
        this.context = context;
        // Loading the code here lets getAdBannerConfig, which reads the field directly, apply its
        // country rule.
        if (DeviceUtils.shouldLoadCountryCode(context))
            getCountryCode();

        detectStoreType();
    }

    // 1 = Samsung, 2 = Amazon, 0 = Google Play
    private void detectStoreType() {
        // isSamsungApp is checked first, so an app that has both marker strings gets 1.
        storeType = isSamsungApp() ? (byte) 1
                : isAmazonApp() ? (byte) 2
                : (byte) 0;
    }


    /**
     * Not synchronized: two threads arriving together can each build an instance, and the last one
     * written wins. The first caller's application Context is kept for the whole process.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null)
            instance = new AppConfig(context.getApplicationContext());
        return instance;
    }

    /**
     * getIdentifier returns 0 for an unknown name rather than throwing; that 0 is reported as a
     * missing drawable too.
     */
    private int getDrawableId(String drawableName, String description) {
        try {
            int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            if (id == 0) {
                reportDrawableNotFound(drawableName, description);
            }
            return id;
        } catch (Resources.NotFoundException e) {
            reportDrawableNotFound(drawableName, description);
            return 0;
        }
    }



    private String[] getStringArray(String arrayName, String description) {
        try {
            // An unknown name gives identifier 0, and getStringArray(0) throws NotFoundException,
            // so a missing array is logged and null is returned.
            return context.getResources().getStringArray(context.getResources().getIdentifier(arrayName, "array", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            reportStringArrayNotFound(arrayName, description);
        }

        return null;
    }

    private String getString(String id, String description) {
        try {
            // Follows the same route as getStringArray: identifier 0 makes getString throw, and
            // the catch returns an empty string.
            return context.getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            reportStringNotFound(id, description);
            return "";
        }
    }
    private String getStringWithDefault(String id, String description, String def) {
        try {
            // Differs from getString only by returning the caller's default, such as "nolink",
            // instead of an empty string.
            return context.getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            reportStringNotFound(id, description);
            return def;
        }
    }
    public static void reportStringArrayNotFound(String name, String param) {
        logError(param + " not found. Please add <string-array name=\"" + name + "\"><item>YOUR VALUE</item><string> " +
                "into \"applib.xml\" in your resources or override method");
    }

    public static void reportDrawableNotFound(String drawableName, String param) {
        logError(param + " not found. Please add drawable named \"" + drawableName + "\" into your resources or override method");
    }

    public static void reportStringNotFound(String name, String param) {
        logError(param + " not found. Please add <string name=\"" + name + "\">YOUR VALUE<string> " +
                "into \"applib.xml\" in your resources or override method");
    }

    public static void logWarning(String txt) {
        Log.w("AppLib Config Loader", "AppLib Warning: " + txt);
    }

    public static void logError(String txt) {
        Log.e("AppLib Config Loader", "AppLib Error: " + txt);
    }

    public String getAppName() {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    /**
     * Id of the app icon
     *
     * @return the icon resource id, -1 if icon not found
     */

    public int getAppIconId() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return ai.icon;
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.logError("App Icon not found exception. Please add icon to your app or/and overide method com.rennenia.applib.activity.BaseActivity.getAppIconID");
            return -1;
        }
    }


    /**
     * Like the other link getters that use getStringWithDefault, this returns "nolink" when the
     * resource is missing.
     */
    public String getAppStoreLink() {
        return getStringWithDefault(appStoreLinkKey, "AppStore link", "nolink");
    }

    public byte getStoreType() {
        return storeType;
    }

    /**
     * Builds a new App4YouConfig on each call, so the arrays and drawable ids are looked up again
     * every time.
     */
    public App4YouApps getApp4YouApps() {
        return new App4YouConfig();
    }

    /**
     * Picks a banner config in priority order. If the country code contains "pl" in any case, the
     * first VM config wins. Otherwise, or if there is none, the first AM config with a well-formed
     * unit id wins. If neither exists, or loading throws, a new AM config is built from the admob
     * resource. For example, country "PL" with configs [valid AM, VM] returns VM, while "de"
     * returns the AM one.
     */
    public AdConfig getAdBannerConfig() {

        try {
            AdConfig bannerConfigs[] = AdBannersConfig.loadBannerConfigs(context);
            if (bannerConfigs != null) {
                if (countryCode != null && countryCode.toLowerCase().contains("pl")) {
                    for (AdConfig config : bannerConfigs) {
                        if (config.network.equals("VM"))
                            return config;
                    }
                }

                for (AdConfig config : bannerConfigs) {
                    if (config.network.equals("AM") && config.unitId.matches(admobIdPattern))
                        return config;
                }
            }

        } catch (Exception e) {
            // fall back to the AdMob banner id from resources
        }


        // A missing resource gives an empty id here, which is still wrapped and returned.
        String admobId = getString(admobUnitIdKey, "Admob banner Id");

        return new AdConfig("AM", "BA", admobId, 10000L);
    }


    public int getStoreBadgeRes() {
        // Any value other than 1 or 2, including -1, selects the Google Play badge.
        return storeType == 1 ?
                Drawables.samsungStoreBadge
                : storeType == 2 ?
                Drawables.amazonStoreBadge
                : Drawables.googlePlayStoreBadge;
    }

    public BillingSettings getBillingSettings() {
        return new BillingConfig();
    }

    /**
     * Caches the network country ISO code from TelephonyManager. If there is no telephony service,
     * or the code is shorter than two characters, "EN" is stored. Once a value of length two or
     * more is cached, later calls return it without asking the network again.
     */
    public String getCountryCode() {
        if (countryCode == null || countryCode.length() < 2) {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tel != null ? tel.getNetworkCountryIso() : "";
            if (countryCode == null || countryCode.length() < 2)
                countryCode = "EN";

        }
        return countryCode;
    }

    public String getDeveloperEmail() {
        return getStringWithDefault(developerEmailKey, "Developer email", "help@developer.example");
    }

    public String getGooglePlayLink() {
        return getStringWithDefault(googlePlayLinkKey, "Google Play link", "nolink");
    }

    public String getPrivacyLink() {
        return getStringWithDefault(privacyLinkKey, "Privacy policy link", "nolink");
    }

    public String getRateLink() {
        return getStringWithDefault(rateLinkKey, "Rate link", "nolink");
    }

    public String getAppLink() {
        return getStringWithDefault(appLinkKey, "App link", "nolink");
    }

    public String getPromoLink() {
        return getStringWithDefault(promoLinkKey, "Promo link", "nolink");
    }

    public String getMoreAppsLink() {
        return getStringWithDefault(moreAppsLinkKey, "More apps link", "nolink");
    }

    /**
     * Returns 0 when the placeholder drawable is absent.
     */
    public int getPlaceholderImageId() {
        return getDrawableId(placeholderImageKey, "Banner placeholder image");
    }

    /**
     * Unlike most link getters, this falls back to an empty string instead of "nolink".
     */
    public String getMarketLink() {
        return getString(appMarketLinkKey, "Market link");
    }

    public String getStoreName() {
        // Uses the same mapping as getStoreBadgeRes: anything other than 1 or 2 selects the Google
        // Play name.
        return context.getString(storeType == 1 ?
                Strings.samsungStoreName
                : storeType == 2 ?
                Strings.amazonStoreName
                : Strings.googlePlayStoreName);
    }

    /**
     * Returns one FrontApp4You entry per call, rotating through the entries with an index kept in
     * SharedPreferences. The three arrays must exist, be non-empty and have equal lengths;
     * otherwise a warning is logged and null is returned. The context argument, not the stored
     * one, supplies the preferences and the resources for the bitmap.
     */
    public FrontApp4YouAd getFrontApp4YouAd(Context context) {

        String ids[] = getStringArray(frontApp4YouIdsKey, "IDs for FrontApps4You");
        String links[] = getStringArray(frontApp4YouLinksKey, "Links for FrontApps4You");
        String icons[] = getStringArray(frontApp4YouImgsKey, "Icons for FrontApps4You");

        if (links == null || icons == null || ids == null
                || links.length != icons.length
                || links.length != ids.length
                || links.length == 0) {
            AppConfig.logWarning("WRONG FrontApps4You Config");
            return null;
        }

        SharedPreferences p = DeviceUtils.getPreferences(context);
        int index = p.getInt(adRotatorIndexKey, 0);
        // An index past the end wraps to 0. With 3 entries and a stored index of 2, entry 2 is
        // shown and 3 is saved. The next call reads 3, resets it to 0, shows entry 0 and saves 1.
        if (index >= links.length)
            index = 0;

        int iconId = getDrawableId(icons[index], "Icon " + icons[index] + " from FrontApps4You config");
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
        // A null bitmap only produces a warning; the ad is still returned with a null icon.
        if (icon == null)
            AppConfig.logWarning("Failed to load Icon " + icons[index] + " from FrontApps4You config");

        // commit writes synchronously, so the next call sees the advanced index. The saved value
        // can equal links.length, which the wrap above handles on the next read.
        DeviceUtils.getPreferences(context).edit().putInt(adRotatorIndexKey, index + 1).commit();
        return new FrontApp4YouAd(ids[index], links[index], icon);
    }

    public String getSamsungAppsLink() {
        return getStringWithDefault(samsungAppsLinkKey, "Samsung Apps link", "nolink");
    }

    public String getWinPhoneLink() {
        return getStringWithDefault(winPhoneLinkKey, "Windows Phone link", "nolink");
    }

    public boolean isAmazonApp() {
        // getIdentifier returns nonzero only when a string of this name exists, so its presence
        // alone marks this store build.
        return context.getResources().getIdentifier(isAmazonAppKey, "string", context.getPackageName()) != 0;
    }

    public boolean isSamsungApp() {
        return context.getResources().getIdentifier(isSamsungAppKey, "string", context.getPackageName()) != 0;
    }
}
