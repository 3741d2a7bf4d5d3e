/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members the app calls. Ads behave as on a device without a fill: every load fails with code 3 (no fill). */
package com.google.android.gms.ads;

public class VersionInfo {
    private final int major;
    private final int minor;

    public VersionInfo(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajorVersion() {
        return major;
    }

    public int getMinorVersion() {
        return minor;
    }
}
