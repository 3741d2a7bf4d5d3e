package apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.config.DeviceUtils;
import com.dranotia.barometer.R;
import db.RecomDbHelper;

import java.util.ArrayList;

/**
 * The developer's apps known to the recommendation database, as the apps list shows them.
 */
public class AppUtils {
    private static final String MARKET = "market://details?id=";
    private static final String SAMSUNG = "samsungapps://ProductDetail/";

    /**
     * Counts each recommendation event under its method, action and label.
     */
    public static void recordEvent(Context context, int method, String action, String label) {
        // One key per combination. For example, method 2, action "open" and label "x" give
        // "a4u_event_2_open_x". A null label becomes "null" in the key.
        String key = "a4u_event_" + method + "_" + action + "_" + label;
        // Read, then write. apply stores asynchronously, and the count starts from 0.
        DeviceUtils.getPreferences(context).edit().putInt(key, DeviceUtils.getPreferences(context).getInt(key, 0) + 1).apply();
    }

    private static String packageOf(Context context, int appId) {
        // Opens and closes the database on every lookup. The loops below call this once per id.
        SQLiteDatabase db = new RecomDbHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT AppPackage FROM ExaAppPackages WHERE AppId = ?", new String[] {String.valueOf(appId)})) {
            // Null when the id has no package row.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /**
     * The store links of the known apps among the ids.
     */
    public static ArrayList<String> getAppLinks(Context context, int[] appIds) {
        ArrayList<String> links = new ArrayList<>();
        // Keeps the order of the ids and skips unknown ones. A null array throws a
        // NullPointerException.
        for (int appId : appIds) {
            String packageName = packageOf(context, appId);
            if (packageName != null) {
                links.add(MARKET + packageName);
            }
        }
        return links;
    }

    /**
     * The id of the app a store link points to, -1 when it is not known.
     */
    public static int getAppId(Context context, String link) {
        String packageName = link.substring(link.indexOf('=') + 1);
        SQLiteDatabase db = new RecomDbHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT AppId FROM ExaAppPackages WHERE AppPackage = ?", new String[] {packageName})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            db.close();
        }
    }

    /**
     * Every known app, newest first, when no recommendation has been stored.
     */
    public static int[] fetchAppIds(Context context, int method, String countryCode) {
        SQLiteDatabase db = new RecomDbHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT AppId FROM ExaAppPackages ORDER BY AppId DESC", null)) {
            // The array is sized from the row count, so each row fills one slot.
            int[] ids = new int[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getInt(0);
            }
            // Returns null, not an empty array, when the table has no rows.
            return ids.length > 0 ? ids : null;
        } finally {
            db.close();
        }
    }

    /**
     * True when one of the apps is not installed on this device.
     */
    public static boolean hasNewApps(Context context, int[] appIds) {
        for (int appId : appIds) {
            String packageName = packageOf(context, appId);
            // Ids without a package row never count as new.
            if (packageName != null && !isInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details. Only whether the package is found matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An app's row: its package as the title, its strongest concepts as the description, and its
     * page in the store of the app type (1 Samsung, else Google Play).
     */
    public static AppEntry loadAppEntry(Context context, int appId, byte appType, String countryCode) {
        // Null for an unknown id. The title is then null and the link ends in "null".
        String packageName = packageOf(context, appId);
        StringBuilder description = new StringBuilder();
        SQLiteDatabase db = new RecomDbHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT Phrase FROM ExaAppConcepts WHERE AppId = ? ORDER BY Relevance DESC LIMIT 3",
                new String[] {String.valueOf(appId)})) {
            while (c.moveToNext()) {
                // Up to three phrases, most relevant first, separated by ", ". The result is empty
                // when the app has no concepts.
                description.append(description.length() > 0 ? ", " : "").append(c.getString(0));
            }
        } finally {
            db.close();
        }
        // The launcher icon is always used, and the bitmap stays null.
        return new AppEntry(appId, packageName, description.toString(), (appType == 1 ? SAMSUNG : MARKET) + packageName,
                R.drawable.ic_launcher);
    }
}
