/*
 * Maps each store type to its store-name string resource id.
 */
package res;

import com.dranotia.barometer.R;

/**
 * Store names, one per store type.
 */
public final class Strings {
    public static final int googlePlayStoreName = R.string.store_name_google_play;
    public static final int samsungStoreName = R.string.store_name_samsung;
    public static final int amazonStoreName = R.string.store_name_amazon;
}
