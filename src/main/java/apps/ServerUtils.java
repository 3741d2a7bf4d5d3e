package apps;

import android.content.Context;

import app.config.DeviceUtils;
import util.StringUtils;

/**
 * The recommendation list as RecomUpdater stores it.
 */
public class ServerUtils {

    /**
     * The method the stored list was made with, -1 before one is stored.
     */
    public static int getMethod(Context context) {
        // The value is stored under this key in the shared preferences that DeviceUtils returns.
        return DeviceUtils.getPreferences(context).getInt("APPSFORYOUMETHOD", -1);
    }

    /**
     * The app ids of a stored list (four base-36 digits each); an unreadable list gives null.
     */
    public static int[] parseIdList(String list, int method) {
        // The length must be a whole multiple of ID_LENGTH. An empty string passes and gives an
        // empty array.
        if (list == null || list.length() % StringUtils.ID_LENGTH != 0) {
            return null;
        }
        int[] ids = new int[list.length() / StringUtils.ID_LENGTH];
        try {
            for (int i = 0; i < ids.length; i++) {
                // For example, "00A1" in base 36 is 10 × 36 + 1 = 361.
                ids[i] = Integer.parseInt(list.substring(i * StringUtils.ID_LENGTH, (i + 1) * StringUtils.ID_LENGTH), 36);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return ids;
    }
}
