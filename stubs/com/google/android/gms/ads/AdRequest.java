/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members the app calls. Ads behave as on a device without a fill: every load fails with code 3 (no fill). */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
