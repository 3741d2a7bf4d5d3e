/*
 * Consent-form listener that hands the returned FormError to RateClickListener.forwardResult,
 * which ends the rate flow by asking the About dialog to show its info message.
 */
package app.dialog;

import ads.banner.ConsentBannerController;
import com.google.android.ump.FormError;

public final class RateCallback implements ConsentBannerController.ConsentResultListener {
    public final RateClickListener rateListener;

    public RateCallback(RateClickListener rateListener) {
        this.rateListener = rateListener;
    }

    @Override
    public final void onConsentResult(FormError consentResult) {
        RateClickListener.forwardResult(this.rateListener, consentResult);
    }
}
