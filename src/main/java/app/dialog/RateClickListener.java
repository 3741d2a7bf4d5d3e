/*
 * Click handler for the About dialog's rate link. It closes the dialog; then, if the host
 * MainActivity has a network and a consent controller, it forces the consent dialog with a
 * RateCallback that later calls showInfoDialog. Without a network it shows a network error
 * instead. The consent result itself is not inspected.
 */
package app.dialog;

import android.view.View;

import app.config.DeviceUtils;
import com.dranotia.barometer.activities.MainActivity;
import com.google.android.ump.FormError;

class RateClickListener implements View.OnClickListener {
    final AboutDialog aboutDialog;

    RateClickListener(AboutDialog aboutDialog) {
        this.aboutDialog = aboutDialog;
    }

    public static void forwardResult(RateClickListener parent, FormError consentResult) {
        parent.handleResult(consentResult);
    }

    private void handleResult(FormError consentResult) {
        this.aboutDialog.showInfoDialog();
    }

    @Override
    public void onClick(View view) {
        this.aboutDialog.dismiss();
        MainActivity mainActivity = (MainActivity) this.aboutDialog.getActivity();
        if (mainActivity == null) {
            return;
        }
        if (DeviceUtils.isNetworkAvailable(mainActivity)) {
            if (mainActivity.getConsentController() != null) {
                mainActivity.getConsentController().showConsentDialogForce(new RateCallback(this));
            }
        } else {
            DeviceUtils.showNetworkError(mainActivity);
        }
    }
}
