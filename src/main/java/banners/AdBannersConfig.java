package banners;

import android.content.Context;

import a4u.AdConfig;
import app.config.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banner configurations that the last A4U configuration download stored.
 */
public class AdBannersConfig {
    public static final String PREF_BANNERS = "a4u_banners";

    /**
     * Null when no configuration has been stored yet; throws JSONException when the stored one is
     * malformed.
     */
    public static AdConfig[] loadBannerConfigs(Context context) throws JSONException {
        String stored = DeviceUtils.getPreferences(context).getString(PREF_BANNERS, null);
        if (stored == null) {
            // An empty stored array gives an empty result, not null.
            return null;
        }
        JSONArray banners = new JSONArray(stored);
        AdConfig[] configs = new AdConfig[banners.length()];
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            // network and unitId are required, and getString throws when either is missing. The
            // type defaults to "BA" and the timeout to 10000 ms.
            configs[i] = new AdConfig(banner.getString("network"), banner.optString("type", "BA"),
                    banner.getString("unitId"), banner.optLong("timeout", 10000L));
        }
        return configs;
    }
}
