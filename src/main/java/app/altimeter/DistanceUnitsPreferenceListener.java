/*
 * Preference-change callback that passes the changed preference and its new value to
 * BarometerSettingsFragment.onDateFormatChange, along with the stored settings fragment and list
 * preference. The returned boolean decides whether the preference keeps the new value.
 */
package app.altimeter;

import androidx.preference.Preference;

import net.xpece.android.support.preference.ListPreference;

public final class DistanceUnitsPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final ListPreference listPreference;
    public final BarometerSettingsFragment settings;

    public DistanceUnitsPreferenceListener(BarometerSettingsFragment settingsFragment, ListPreference listPreference) {
        settings = settingsFragment;
        this.listPreference = listPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        return BarometerSettingsFragment.onDateFormatChange(settings, listPreference, preference, obj);
    }
}
