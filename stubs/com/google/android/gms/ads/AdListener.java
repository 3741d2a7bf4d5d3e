/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only the members the app calls. Ads behave as on a device without a fill: every load fails with code 3 (no fill). */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
