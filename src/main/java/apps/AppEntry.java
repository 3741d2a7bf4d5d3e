package apps;

import android.graphics.Bitmap;

/**
 * One row of the recommended apps list: an app, or the loading row.
 */
public class AppEntry {
    public boolean isLoading;
    public String title;
    public String description;
    public String link;
    public Bitmap bitmap;
    public int iconResId;
    /**
     * Stays -1 unless the package-private constructor sets an id.
     */
    private int appId = -1;

    /**
     * Leaves every field empty and appId at -1, as the loading row needs.
     */
    public AppEntry() {
    }

    public AppEntry(String title, String description, String link, int iconResId) {
        this.title = title;
        this.description = description;
        this.link = link;
        this.iconResId = iconResId;
    }

    AppEntry(int appId, String title, String description, String link, int iconResId) {
        this(title, description, link, iconResId);
        this.appId = appId;
    }

    /**
     * The recommendation database's id of the app, -1 for the bundled apps.
     */
    public int getAppId() {
        return appId;
    }
}
