/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members the app calls. Ads behave as on a device without a fill: every load fails with code 3 (no fill). */
package com.google.android.gms.ads;

public class MobileAds {
    /**
     * The version of the SDK this stand-in takes the place of.
     */
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 0);
    }
}
