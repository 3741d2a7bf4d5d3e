/*
 * Builds the settings screen from R.xml.preferences and attaches behaviour to each entry once the
 * view exists. The unit lists keep their summaries in line with the chosen value. The speed and
 * distance lists also mirror the choice as integers under "speed_units" and "distance_units",
 * which AltimeterFragment reads. Other handlers apply the locale through Settings and reload the
 * activity, switch the host's keep-screen-on state and toggle analytics. Calibration opens a
 * custom dialog and is hidden on devices without a pressure sensor. The calibration title is kept
 * in step with the chosen pressure unit.
 */
package com.dranotia.barometer.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.XpPreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennenia.applib.activity.BaseAppCompatActivity;
import com.rennenia.applib.logic.Settings;
import com.dranotia.barometer.R;
import com.dranotia.barometer.activities.SettingsActivity;
import com.dranotia.barometer.dialogs.CalibrationPreference;
import com.dranotia.barometer.dialogs.CalibrationPreferenceDialogFragmentCompat;
import com.dranotia.barometer.utils.BarometerData;

import net.xpece.android.support.preference.CheckBoxPreference;

public class PreferencesFragment extends XpPreferenceFragment {
    /**
     * Called from onCreateView after super, so findPreference can find the entries inflated in
     * onCreatePreferences2; a key missing from the XML would throw a NullPointerException here.
     */
    private void initPreferences() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getContext());

        final ListPreference speedUnitPreference = (ListPreference) findPreference("speed_units_prefs");

        //region Language
        Preference localePreference = findPreference("locale");
        // The locale is applied through Settings, and the host must be a BaseAppCompatActivity so
        // it can be notified and reloaded.
        localePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Settings.setLocale(getContext(), newValue.toString());
                ((BaseAppCompatActivity) getActivity()).notifyLocleChanged();
                ((BaseAppCompatActivity) getActivity()).reloadActivity();
                // Returning false tells the preference framework not to store newValue in the list
                // itself.
                return false;
            }
        });
        //endregion

        //region SpeedUnit
        if(prefs.getInt("speed_units", 0) == 0) {
            // The summary comes from the mirrored integer, not from the list's own string value.
            speedUnitPreference.setSummary(getString(R.string.metric_kmh));
        } else {
            speedUnitPreference.setSummary(getString(R.string.imperial_mph));
        }

        // A listener fires before the list saves its own string, so the integer mirror and the
        // list value agree once true is returned.
        speedUnitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                // Only "0" maps to metric; any other value is stored as 1.
                if(newValue.toString().equals("0")) {
                    editor.putInt("speed_units", 0);
                    speedUnitPreference.setSummary(getString(R.string.metric_kmh));
                } else {
                    editor.putInt("speed_units", 1);
                    speedUnitPreference.setSummary(getString(R.string.imperial_mph));
                }
                // commit() writes synchronously, so screens read the new unit as soon as the user
                // goes back.
                editor.commit();
                return true;
            }
        });
        //endregion

        //region DistanceUnit
        final ListPreference distanceUnitPreference = (ListPreference) findPreference("distance_units_prefs");

        // Same pattern as speed units: "distance_units" is the integer AltimeterFragment checks
        // when it picks meters or feet.
        if(prefs.getInt("distance_units", 0) == 0) {
            distanceUnitPreference.setSummary(getString(R.string.metric_meters));
        } else {
            distanceUnitPreference.setSummary(getString(R.string.imperial_feet));
        }

        // Choosing "1" (or any other non-"0" value) stores 1, which AltimeterFragment shows as
        // feet with the feet dial.
        distanceUnitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                if(newValue.toString().equals("0")) {
                    editor.putInt("distance_units", 0);
                    distanceUnitPreference.setSummary(getString(R.string.metric_meters));
                } else {
                    editor.putInt("distance_units", 1);
                    distanceUnitPreference.setSummary(getString(R.string.imperial_feet));
                }
                editor.commit();
                return true;
            }
        });
        //endregion

        //region TemperatureUnit
        final ListPreference temperatureUnitPreference = (ListPreference) findPreference("temperature_units_prefs");
        // Temperature is read straight from the list's own string key, with no integer mirror.
        String temperatureUnitPref = prefs.getString("temperature_units_prefs", "0");
        // A value other than "0" or "1" leaves the summary from the XML in place.
        switch(temperatureUnitPref) {
            case "0":
                temperatureUnitPreference.setSummary(getString(R.string.unit_celsius));
                break;
            case "1":
                temperatureUnitPreference.setSummary(getString(R.string.unit_fahrenheit));
                break;
        }
        temperatureUnitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                switch(newValue.toString()) {
                    case "0":
                        temperatureUnitPreference.setSummary(getString(R.string.unit_celsius));
                        break;
                    case "1":
                        temperatureUnitPreference.setSummary(getString(R.string.unit_fahrenheit));
                        break;
                    default:
                        break;
                }
                // Returning true lets the list store the new string under
                // "temperature_units_prefs".
                return true;
            }
        });
        //endregion

        //region Calibration
        final CalibrationPreference calibrationPreference = (CalibrationPreference) findPreference("calibration_preference");
        // Hiding the entry means its dialog cannot be opened on devices without the sensor.
        if(!BarometerData.getInstance().hasSensor()) {
            calibrationPreference.setVisible(false);
        }
        //Pressure unit
        final ListPreference pressureUnitPreference = (ListPreference) findPreference("pressure_units_prefs");
        // Values "0" to "3" map to hPa, mbar, inHg and mmHg; anything else leaves the summary
        // unchanged.
        String pressureUnitPref = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0");
        switch(pressureUnitPref) {
            case "0":
                pressureUnitPreference.setSummary(getString(R.string.hpa));
                break;
            case "1":
                pressureUnitPreference.setSummary(getString(R.string.mbar));
                break;
            case "2":
                pressureUnitPreference.setSummary(getString(R.string.in_hg));
                break;
            case "3":
                pressureUnitPreference.setSummary(getString(R.string.mmhg));
                break;
            default:
        }
        pressureUnitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
               // Each case also appends the unit to the calibration title, since the calibration
               // value is entered in the selected pressure unit.
               switch (newValue.toString()) {
                   case "0":
                       pressureUnitPreference.setSummary(getString(R.string.hpa));
                       calibrationPreference.setTitle(getString(R.string.calibration_preference_title) + " " + getString(R.string.hpa));
                       break;
                   case "1":
                       pressureUnitPreference.setSummary(getString(R.string.mbar));
                       calibrationPreference.setTitle(getString(R.string.calibration_preference_title) + " " + getString(R.string.mbar));
                       break;
                   case "2":
                       pressureUnitPreference.setSummary(getString(R.string.in_hg));
                       calibrationPreference.setTitle(getString(R.string.calibration_preference_title) + " " + getString(R.string.in_hg));
                       break;
                   case "3":
                       pressureUnitPreference.setSummary(getString(R.string.mmhg));
                       calibrationPreference.setTitle(getString(R.string.calibration_preference_title) + " " + getString(R.string.mmhg));
                       break;
               }
                return true;
            }
        });

        // Calibration is stored as a float under its preference key; 0 is logged when nothing has
        // been saved.
        Log.d("BarometerPrefs", "Calibration: " + PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("calibration_preference", 0));

        // Sets the initial calibration title with the same unit mapping the listener uses; with no
        // stored unit, the "0" default gives hPa.
        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("0")) {
            calibrationPreference.setTitle(getString(R.string.calibration_preference_title) + " " + getString(R.string.hpa));
        } else
        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("1")) {
            calibrationPreference.setTitle(getString(R.string.calibration_preference_title) + " " + getString(R.string.mbar));
        } else
        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
            calibrationPreference.setTitle(getString(R.string.calibration_preference_title) + " " + getString(R.string.in_hg));
        } else
        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
            calibrationPreference.setTitle(getString(R.string.calibration_preference_title) + " " + getString(R.string.mmhg));
        }

        //endregion

        //Keep screen on
        final CheckBoxPreference keepScreenOnPreference = (CheckBoxPreference) findPreference("keep_screen_on");

        // The checkbox state is loaded from the same "keep_screen_on" key the listener writes.
        keepScreenOnPreference.setChecked(prefs.getBoolean("keep_screen_on", false));
        keepScreenOnPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                // newValue is a Boolean for a checkbox preference, so the cast holds.
                editor.putBoolean("keep_screen_on", (Boolean) newValue);
                editor.commit();

                // The host must be SettingsActivity; the flag is applied to it at once so the
                // current window follows the setting.
                if((Boolean) newValue) {
                    ((SettingsActivity) getActivity()).keepScreenOn();
                } else {
                    ((SettingsActivity) getActivity()).removeKeepScreenOn();
                }

                return true;
            }
        });

        //GA
        final CheckBoxPreference analyticsCheckBoxPreference = (CheckBoxPreference) findPreference("googleanalytics");
        // Analytics defaults to on when no choice has been stored.
        analyticsCheckBoxPreference.setChecked(Settings.isAnalyticsOn(getContext(), true));
        analyticsCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value goes to Settings; returning true also lets the checkbox store its own
                // state.
                Settings.setAnalyticsOn(getContext(), (Boolean) newValue);
                return true;
            }
        });
    }

    /**
     * rootKey is passed under the argument key the support preference fragment reads to choose
     * which screen of the XML to show.
     */
    public static PreferencesFragment newInstance(String rootKey) {
        final Bundle args = new Bundle();
        args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);

        final PreferencesFragment fragment = new PreferencesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences2(Bundle savedInstanceState, String rootKey) {
        // rootKey may be null, in which case the whole preferences XML is inflated.
        setPreferencesFromResource(R.xml.preferences, rootKey);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView so the preference entries are ready for the listeners to
        // be attached.
        initPreferences();

        return rootView;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;

        // Only CalibrationPreference gets a custom dialog, created with that preference's key.
        if (preference instanceof CalibrationPreference) {
            // Create a new instance of CalibrationPreferenceDialogFragment with the key of the related
            // Preference
            dialogFragment = CalibrationPreferenceDialogFragmentCompat
                    .newInstance(preference.getKey());
        }

        // If it was one of our cases, show the dialog for it
        if (dialogFragment != null) {
            // The target fragment lets the dialog reach this fragment to look up its preference by
            // key.
            dialogFragment.setTargetFragment(this, 0);
            // Uses the same tag the support library uses for preference dialogs.
            dialogFragment.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Dialog creation could not be handled here. Try with the super method.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gives the preference list a light background colour from the resources.
        getListView().setBackgroundColor(getResources().getColor(R.color.colorBackgroundLight));
    }

}
