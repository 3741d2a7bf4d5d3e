/* Stand-in for the User Messaging Platform (UMP) consent SDK, which no registry serves: only the members the app calls. It answers as a device where consent is required: the info update succeeds, the privacy options are required, and ads may be requested once the consent form has been shown and closed. The form writes no IAB TCF strings. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean infoUpdated;
    private static boolean formClosed;

    private static final ConsentInformation INFORMATION = new ConsentInformation() {
        @Override
        public boolean canRequestAds() {
            return formClosed;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return infoUpdated ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
        }

        @Override
        public void reset() {
            infoUpdated = false;
            formClosed = false;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
            // The parameters, the under-age tag included, are ignored here, unlike the real SDK.
            MAIN.post(() -> {
                infoUpdated = true;
                success.onConsentInfoUpdateSuccess();
            });
        }
    };

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    /**
     * The form is "shown" at once and closed by the user without a change.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure) {
        MAIN.post(() -> success.onConsentFormLoadSuccess((activity, listener) -> MAIN.post(() -> {
            formClosed = true;
            listener.onConsentFormDismissed(null);
        })));
    }
}
