package recommendations;

import android.content.Context;

import app.config.DeviceUtils;

/**
 * Looks for a new list of recommended apps, which RecomUpdater writes as APPSFORYOULIST.
 */
public class RecomLoader {
    private final Context context;

    public RecomLoader(Context context) {
        this.context = context;
    }

    /**
     * True when the stored list differs from the one seen last; it then counts as seen.
     */
    public boolean load() {
        String list = DeviceUtils.getPreferences(context).getString("APPSFORYOULIST", "");
        String seen = DeviceUtils.getPreferences(context).getString("APPSFORYOULIST_SEEN", "");
        if (list.isEmpty() || list.equals(seen)) {
            return false;
        }
        DeviceUtils.getPreferences(context).edit().putString("APPSFORYOULIST_SEEN", list).apply();
        return true;
    }
}
