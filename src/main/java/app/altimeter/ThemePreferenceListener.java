/*
 * Preference-change callback that passes the changed preference and its new value to
 * BarometerSettingsFragment.onFontSizeChange, along with the stored settings fragment and list
 * preference. The returned boolean decides whether the new value is kept.
 */
package app.altimeter;

import androidx.preference.Preference;

import net.xpece.android.support.preference.ListPreference;

public final class ThemePreferenceListener implements Preference.OnPreferenceChangeListener {
    public final ListPreference listPreference;
    public final BarometerSettingsFragment settings;

    public ThemePreferenceListener(BarometerSettingsFragment settingsFragment, ListPreference listPreference) {
        settings = settingsFragment;
        this.listPreference = listPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        return BarometerSettingsFragment.onFontSizeChange(settings, listPreference, preference, obj);
    }
}
