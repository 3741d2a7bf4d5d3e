/*
 * Maps each store type to its badge drawable resource id.
 */
package res;

import com.dranotia.barometer.R;

/**
 * Store badges, one per store type.
 */
public final class Drawables {
    public static final int googlePlayStoreBadge = R.drawable.badge_google_play;
    public static final int samsungStoreBadge = R.drawable.badge_samsung;
    public static final int amazonStoreBadge = R.drawable.badge_amazon;
}
