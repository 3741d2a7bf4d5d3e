package ads;

import android.graphics.Bitmap;

/**
 * One of the developer's own apps shown as a full-screen promotion.
 */
public class FrontApp4YouAd {
    public final String id;
    public final String link;
    public final Bitmap icon;

    /**
     * All three fields are fixed at construction and never change.
     */
    public FrontApp4YouAd(String id, String link, Bitmap icon) {
        this.id = id;
        this.link = link;
        this.icon = icon;
    }
}
