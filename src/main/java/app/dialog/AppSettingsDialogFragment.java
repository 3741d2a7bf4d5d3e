/*
 * Builds a themed dialog that shows a caller-supplied message and offers to open this app's page
 * in the system application settings. onCreateDialog reads the "message" argument, inflates the
 * permission layout, recolours it from the "theme_prefs" preference and wires two buttons. The
 * positive button tries to launch the settings screen and then dismisses. The negative button
 * first notifies the listener given to setDismissListener and then dismisses, so that listener
 * must be set before the user taps Cancel to be called.
 */
package app.dialog;

import app.listener.DismissListener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.pressure.ViewColorUtils;

/**
 * Dialog that asks for system permissions
 */
public class AppSettingsDialogFragment extends DialogFragment {

    /**
     * Optional callback, run only from the Cancel button; the Open button does not call it.
     */
    private DismissListener dismissListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle holding a "message" string,
        // because getArguments() is used without a null check.
        String messageLbl = getArguments().getString("message");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ViewColorUtils.getThemeResId(getActivity()));
		View dialogCustom = getActivity().getLayoutInflater()
				.inflate(R.layout.permission, null);
		// Defaults to "0" when no theme has been stored, which selects the black-text branch
		// below.
		String themeString = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("theme_prefs", "0");

        // Each known theme recolours all text and image views under the inflated layout; theme "1"
        // pairs black text with white icons, and any other value keeps the layout's own colours.
        switch (themeString) {
            case "0":
                ViewColorUtils.setTextColorRecursive(dialogCustom,
                        getResources().getColor(R.color.black), true);
                ViewColorUtils.tintImageViews(dialogCustom,
                        getResources().getColor(R.color.black_transparent), true);
                break;
            case "2":
                ViewColorUtils.setTextColorRecursive(dialogCustom,
                        getResources().getColor(R.color.yellow), true);
                ViewColorUtils.tintImageViews(dialogCustom,
                        getResources().getColor(R.color.yellow), true);
                break;
            case "1":
                ViewColorUtils.setTextColorRecursive(dialogCustom,
                        getResources().getColor(R.color.black), true);
                ViewColorUtils.tintImageViews(dialogCustom,
                        getResources().getColor(R.color.white), true);
                break;
            default:
                break;
        }

        // Text from the arguments
        ((TextView) dialogCustom.findViewById(R.id.permission_info_TV)).setText(messageLbl);

        builder.setView(dialogCustom)
                .setPositiveButton(R.string.graphicalWeather_Open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            if (getContext() != null) {
                                Intent i = new Intent();
                                // The package: URI built from this app's own package name targets
                                // its details page in system settings.
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + getContext().getPackageName()));
                                // The settings screen opens in a new task, and NO_HISTORY and
                                // EXCLUDE_FROM_RECENTS keep it out of the history stack and the
                                // recent tasks list once the user leaves it.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                getContext().startActivity(i);
                            }
                        } catch (Exception e) {
                            // Exceptions while starting Settings are ignored
                        }
                        // Runs after the try block, so the dialog closes whether or not the
                        // settings screen could be started.
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The listener is notified before dismiss(), and a missing listener
                            // only skips the notification.
                            if (dismissListener != null) {
                                dismissListener.onDismiss();
                            }
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
		return dialog;
	}

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
