/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members the app calls. Ads behave as on a device without a fill: every load fails with code 3 (no fill). */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain, AdError cause, Object responseInfo) {
        // The cause and response info are dropped, unlike the real error.
        super(code, message, domain);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, null);
    }
}
