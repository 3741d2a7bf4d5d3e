/* Stand-in for the User Messaging Platform (UMP) consent SDK, which no registry serves: only the members the app calls. It answers as a device where consent is required: the info update succeeds, the privacy options are required, and ads may be requested once the consent form has been shown and closed. The form writes no IAB TCF strings. */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    boolean canRequestAds();

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    /**
     * Forgets the consent state, as on a new install.
     */
    void reset();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure);
}
