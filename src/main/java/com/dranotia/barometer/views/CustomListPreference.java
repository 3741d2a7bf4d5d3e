/*
 * Replaces the list preference's built-in dialog with an AlertDialog that shows the entries as
 * single-choice items, with the stored value checked. Tapping an entry saves it only if the change
 * listener accepts it. The neutral button is handed to PreferenceClickListener. The static
 * dispatchDialogClick gives outside code a route to the private report handler, which opens a mail
 * chooser prefilled with the app's version details, the ad SDK version, the OS release and the
 * device model.
 */
package com.dranotia.barometer.views;

import app.pressure.ViewColorUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;

import ui.PreferenceClickListener;

public class CustomListPreference extends ListPreference {
    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compares each entry value with the stored value in a linear search. It returns -1 when
     * nothing matches or no value is stored, and -1 leaves no item checked in the dialog.
     */
    private int findSelectedIndex() {
        String str = getValue();
        for (int i = 0; i < getEntryValues().length; i++) {
            if (getEntryValues()[i].equals(str)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Static bridge that lets code outside this class start the report flow; the dialog and button
     * index are not used.
     */
    public static void dispatchDialogClick(CustomListPreference preference, DialogInterface dialog, int which) {
        preference.onReportErrorClick(dialog, which);
    }

    private void onItemSelected(DialogInterface dialog, int which) {
        String s = getEntryValues()[which].toString();
        // The change listener can veto the choice. Only an accepted value is written, and it is
        // set by index so the value and its entry stay aligned.
        if (callChangeListener(s)) {
            setValueIndex(which);
        }
    }

    private void onReportErrorClick(DialogInterface dialog, int which) {
        sendTranslationErrorEmail();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {

    }

    private void sendTranslationErrorEmail() {

        VersionInfo version = MobileAds.getVersion();
        String mAdMobAdapterVersion = "{" + version.getMajorVersion() + "." +
                version.getMinorVersion() + "}";
        String versionName = "";
        // A failed package or resource lookup is only printed. versionName then stays empty, and
        // the email is still composed and sent.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),
                    0);
            String appVersion = getContext().getResources().getInteger(2131361796) + "." +
                    getContext().getResources().getString(2131886390);
            versionName = "v " +
                    pInfo.versionName + "." + appVersion + mAdMobAdapterVersion + "[7.1.1]";
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Barometer - Translation error");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getContext().getString(2131886413)});
        String appName = getContext().getString(2131886141);
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n------------------------------------------------------------------" +
                "\n\nAPP: " + appName + " v." + versionName +
                "\nVersion: " + Build.VERSION.RELEASE +
                "\nModel: " + Build.MODEL);
        getContext().startActivity(Intent.createChooser(intent, ""));
    }

    @Override
    protected void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), ViewColorUtils.getThemeResId(getContext()));
        builder.setTitle(getTitle());
        // Tapping an item saves it but does not close the dialog; only the two buttons dismiss it.
        builder.setSingleChoiceItems(getEntries(), findSelectedIndex(), (dialog, which) -> onItemSelected(dialog, which));
        builder.setNeutralButton(2131886278, new PreferenceClickListener(this));
        builder.setPositiveButton(2131886248, (dialog, which) -> onCancelClick(dialog, which));
        builder.show();
    }
}
