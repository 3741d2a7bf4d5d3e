package ui;

import android.content.DialogInterface;

import com.dranotia.barometer.views.CustomListPreference;

/**
 * The language list's extra button: hands the click to its preference.
 */
public class PreferenceClickListener implements DialogInterface.OnClickListener {
    private final CustomListPreference preference;

    public PreferenceClickListener(CustomListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are passed on unchanged. What the click does is left to
        // CustomListPreference.
        CustomListPreference.dispatchDialogClick(preference, dialog, which);
    }
}
