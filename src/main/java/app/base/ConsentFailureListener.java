/*
 * Keeps the activity passed at construction and, when the User Messaging Platform reports a failed
 * consent-info update, passes that activity and the FormError to a static handler on BaseActivity.
 */
package app.base;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Hands a consent-info update failure and its error to BaseActivity.onConsentInfoUpdateFailure.
 */
public final class ConsentFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final BaseActivity owner;

    public ConsentFailureListener(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError consentError) {
        BaseActivity.onConsentInfoUpdateFailure(this.owner, consentError);
    }
}
