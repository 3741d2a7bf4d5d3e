/*
 * When the consent-info update succeeds, tells the activity given at construction that its UI is
 * ready by calling onUiReady.
 */
package app.base;

import com.google.android.ump.ConsentInformation;

public final class ConsentSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final BaseActivity owner;

    public ConsentSuccessListener(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        this.owner.onUiReady();
    }
}
