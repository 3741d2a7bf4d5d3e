/*
 * Builds the barometer settings screen from an XML preference hierarchy and ties each preference
 * to stored values and on-screen summaries. When the view is created, setupPreferences fills
 * summaries from the default SharedPreferences and attaches change and click listeners. Some
 * listeners copy list choices as integers under separate keys. The language and theme listeners
 * call initApplication and recreateActivity on the host. updateEnabledStates runs during setup and
 * on every resume to gate premium items. Dialogs report back through dismiss listeners that
 * rebuild summaries from stored values, and onViewCreated recolors the list for the stored theme.
 */
package app.altimeter;

import app.listener.DismissListener;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import app.base.BaseActivity;
import app.config.DeviceUtils;
import app.dialog.CalibrationPreferenceDialog;
import app.dialog.PressureDialogFragment;
import app.dialog.UnitPickerDialogFragment;
import app.units.model.PressureUnit;
import app.pressure.PressureCalculator;
import app.pressure.PressureSettings;
import app.pressure.ViewColorUtils;

import com.dranotia.barometer.R;
import com.dranotia.barometer.activities.SettingsActivity;
import com.dranotia.barometer.dialogs.CalibrationPreference;
import com.dranotia.barometer.views.CustomListPreference;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Several listeners cast getActivity() to BaseActivity, and the keep-screen-on listener casts it
 * to SettingsActivity, so the host must be of those types.
 */
public class BarometerSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey comes from the arguments set in newInstance, so one XML file can serve as the
        // whole screen or as a nested sub-screen.
        setPreferencesFromResource(R.xml.pref_headers_barometer, rootKey);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // Only CalibrationPreference gets a custom dialog here; every other dialog preference is
        // handed to the base class unchanged.
        CalibrationPreferenceDialog dialogFragment = null;

        if (preference instanceof CalibrationPreference) {
            dialogFragment = CalibrationPreferenceDialog.newInstance(preference.getKey());
        }


        if (dialogFragment != null) {
            // The target fragment lets the dialog reach back to this fragment, and the tag matches
            // the one the androidx base class uses for its own preference dialogs.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(),
                    "androidx.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }


    /**
     * The argument key is the constant that PreferenceFragmentCompat reads to pass rootKey to
     * onCreatePreferences, so it must stay spelled exactly like this.
     */
    public static BarometerSettingsFragment newInstance(String rootKey) {
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);

        BarometerSettingsFragment fragment = new BarometerSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // setupPreferences runs after the base class has built the list, so every findPreference
        // lookup sees the inflated hierarchy; it runs again each time the view is recreated.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupPreferences();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Premium gating is re-evaluated on every return to the screen, not only when the view was
        // first built.
        updateEnabledStates();
    }

    private void setupPreferences() {
        // This single prefs instance is captured by the listeners below and used for both reads
        // and direct writes.
        final SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        final Preference barometer_scale = findPreference("barometer_scale");
        final ListPreference speedUnitsPref = (ListPreference) findPreference("speed_units_prefs");
        CustomListPreference language = (CustomListPreference) findPreference("locale");
        final ListPreference theme_prefs = (ListPreference) findPreference("theme_prefs");

        // The integer "speed_units" key is separate from the list's own "speed_units_prefs" key.
        // The summary maps 0 to km/h, 1 to the m unit, 2 to knots and anything else to ft; an
        // unset key reads as 0 and shows km/h.
        int speed_opt = prefs.getInt("speed_units", 0);
        speedUnitsPref.setSummary(getString(speed_opt == 0 ? R.string.speed_units_kmh : prefs.getInt("speed_units", 0) == 1 ? R.string.speed_units_m : prefs.getInt("speed_units", 0) == 2 ? R.string.speed_units_kn : R.string.speed_units_ft));
        // Returning false stops the list from persisting its own value. The language is stored
        // through DeviceUtils instead, and the host then reinitialises and recreates itself so the
        // new locale takes effect.
        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DeviceUtils.setLanguage(BarometerSettingsFragment.this.getContext(), newValue.toString());
                ((BaseActivity) getActivity()).initApplication();
                ((BaseActivity) getActivity()).recreateActivity();
                return false;
            }
        });

        // Runs before the listeners are attached so the speed entries and enabled flags are
        // correct on first display; onResume repeats it.
        updateEnabledStates();

        // The unit picker only changes stored values; the dismiss listener rebuilds the scale
        // summary from the stored unit once the dialog closes.
        barometer_scale.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    UnitPickerDialogFragment dialogFragment = new UnitPickerDialogFragment();
                    dialogFragment.setDismissListener(new DismissListener() {
                        @Override
                        public void onDismiss() {
                            refreshBarometerScale();
                        }
                    });
                    // If the fragment is detached there is no manager and no dialog is shown; the
                    // click is still reported as handled.
                    if (getFragmentManager() != null) {
                        dialogFragment.show(getFragmentManager(), "PressureDialog");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }

        });
        // Each string choice is mirrored into the integer "speed_units" key. Any value other than
        // "0", "1" or "2" is stored as 3 (ft). The write is committed synchronously, and returning
        // true also lets the list store its own string.
        speedUnitsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();

                if (newValue.toString().equals("0")) {
                    editor.putInt("speed_units", 0);
                    speedUnitsPref.setSummary(getString(R.string.speed_units_kmh));
                } else if (newValue.toString().equals("1")) {
                    editor.putInt("speed_units", 1);
                    speedUnitsPref.setSummary(getString(R.string.speed_units_m));
                } else if (newValue.toString().equals("2")) {
                    editor.putInt("speed_units", 2);
                    speedUnitsPref.setSummary(getString(R.string.speed_units_kn));
                } else {
                    editor.putInt("speed_units", 3);
                    speedUnitsPref.setSummary(getString(R.string.speed_units_ft));
                }

                editor.commit();
                return true;
            }
        });

        final ListPreference distanceUnitsPref = (ListPreference) findPreference("distance_units_prefs");
        // Distance uses only two states: 0 shows metric and any other stored integer shows
        // imperial.
        int distance_opt = prefs.getInt("distance_units", 0);
        distanceUnitsPref.setSummary(getString(distance_opt == 0 ? R.string.units_metric : R.string.units_imperial));
        distanceUnitsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();

                // "0" stores 0 and any other value stores 1, so the integer key never holds more
                // than these two values.
                if (newValue.toString().equals("0")) {
                    editor.putInt("distance_units", 0);
                    distanceUnitsPref.setSummary(getString(R.string.units_metric));
                } else {
                    editor.putInt("distance_units", 1);
                    distanceUnitsPref.setSummary(getString(R.string.units_imperial));
                }

                editor.commit();
                return true;
            }
        });

        final ListPreference temperatureUnitsPref = (ListPreference) findPreference("temperature_units_prefs");
        // Temperature has no mirrored integer key, so its summary is read straight from the list's
        // own string key. An unknown value leaves the summary from the XML unchanged.
        String temp_opt = prefs.getString("temperature_units_prefs", "0");
        switch (temp_opt) {
            case "0":
                temperatureUnitsPref.setSummary(getString(R.string.temperature_units_metric));
                break;
            case "1":
                temperatureUnitsPref.setSummary(getString(R.string.temperature_units_imperial));
                break;
            default:
                break;
        }
        temperatureUnitsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the summary is updated here. Returning true leaves the storing of newValue
                // to the ListPreference itself.
                switch (newValue.toString()) {
                    case "0":
                        temperatureUnitsPref.setSummary(getString(R.string.temperature_units_metric));
                        break;
                    case "1":
                        temperatureUnitsPref.setSummary(getString(R.string.temperature_units_imperial));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        final ListPreference dateFormatPref = (ListPreference) findPreference("date_format_prefs");
        // The date format follows the same pattern: the summary is taken from the stored string,
        // and later changes go through updateDateFormatSummary.
        String date_opt = prefs.getString("date_format_prefs", "0");
        switch (date_opt) {
            case "0":
                dateFormatPref.setSummary(getString(R.string.date_ddmmyyyy));
                break;
            case "1":
                dateFormatPref.setSummary(getString(R.string.date_mmddyyyy));
                break;
            case "2":
                dateFormatPref.setSummary(getString(R.string.date_yyyymmdd));
                break;
            case "3":
                dateFormatPref.setSummary(getString(R.string.date_yyyyddmm));
                break;
            default:
                break;
        }
        dateFormatPref.setOnPreferenceChangeListener((preference, newValue) -> updateDateFormatSummary(dateFormatPref, preference, newValue));


        final ListPreference fontSizePref = (ListPreference) findPreference("font_size_prefs");
        // Font size uses values "0" (small) and "1" (big); other values keep the XML summary.
        String font_size_opt = prefs.getString("font_size_prefs", "0");
        switch (font_size_opt) {
            case "0":
                fontSizePref.setSummary(getString(R.string.font_size_small));
                break;
            case "1":
                fontSizePref.setSummary(getString(R.string.font_size_big));
                break;
            default:
                break;
        }
        fontSizePref.setOnPreferenceChangeListener((preference, newValue) -> updateFontSizeSummary(fontSizePref, preference, newValue));

        final CalibrationPreference calibrationPref = (CalibrationPreference) findPreference("calibration_preference");
        final ListPreference pressureUnitsPref = (ListPreference) findPreference("pressure_units_prefs");
        // The initial summary shows the label of the currently stored pressure unit.
        pressureUnitsPref.setSummary(PressureSettings.getPressureUnitLabel(getContext()));

        pressureUnitsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The change listener runs before the list persists newValue, so the new unit is
                // parsed from newValue. It is passed to updateBarometerScaleSummary explicitly
                // rather than going through refreshBarometerScale, which reads the stored unit.
                PressureUnit pressureUnit = PressureUnit.fromValue(newValue.toString());
                String pressureUnitLabel = PressureSettings.getPressureUnitLabelFor(preference.getContext(), pressureUnit);
                pressureUnitsPref.setSummary(pressureUnitLabel);
                // The calibration title carries the unit label so the offset entered in the
                // calibration dialog is read in the chosen unit.
                calibrationPref.setTitle(getString(R.string.text_calibration_summary) + " " + pressureUnitLabel);
                updateBarometerScaleSummary(pressureUnit);
                return true;
            }
        });
        // Debug output of the stored calibration float; it reads 0.0 when nothing is stored.
        Log.d("BarometerPrefs", "Calibration: " + androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("calibration_preference", 0.0f));
        calibrationPref.setTitle(getString(R.string.text_calibration_summary));

        // Theme values: "0" is auto, "1" is light, "2" is dark. Any other value keeps the XML
        // summary.
        String theme = prefs.getString("theme_prefs", "0");
        switch (theme) {
            case "0":
                theme_prefs.setSummary(getString(R.string.theme_auto));
                break;
            case "1":
                theme_prefs.setSummary(getString(R.string.theme_light));
                break;
            case "2":
                theme_prefs.setSummary(getString(R.string.theme_dark));
                break;
            default:
                break;
        }
        // Returning true lets the list store the theme; onViewCreated later reads "theme_prefs" to
        // pick the list colors.
        theme_prefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ((BaseActivity) getActivity()).initApplication();
                ((BaseActivity) getActivity()).recreateActivity();

                return true;
            }
        });

        // This final title assignment adds the label of the stored unit to the calibration title.
        calibrationPref.setTitle(getString(R.string.text_calibration_summary) + " " + PressureSettings.getPressureUnitLabel(getContext()));

        final CheckBoxPreference showPressureChange = (CheckBoxPreference) findPreference("show_pressure_change");
        // The box is checked from the stored value, which defaults to true when the key is absent.
        // The listener writes the same key explicitly with a synchronous commit.
        showPressureChange.setChecked(prefs.getBoolean("show_pressure_change", true));
        showPressureChange.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("show_pressure_change", (Boolean) newValue);
                editor.commit();
                return true;
            }
        });

        CheckBoxPreference keepScreenOnPreference = (CheckBoxPreference) findPreference("keep_screen_on");
        keepScreenOnPreference.setChecked(prefs.getBoolean("keep_screen_on", false));
        keepScreenOnPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                // The flag is stored first and then applied to the host window straight away
                // through SettingsActivity.
                Boolean keep = (Boolean) newValue;
                editor.putBoolean("keep_screen_on", keep);
                editor.commit();
                if (keep) {
                    ((SettingsActivity) getActivity()).enableKeepScreenOn();
                } else {
                    ((SettingsActivity) getActivity()).disableKeepScreenOn();
                }
                return true;
            }
        });

        CheckBoxPreference googleAnalyticsPreference = (CheckBoxPreference) findPreference("googleanalytics");
        // The checkbox state comes from DeviceUtils, not from this preference's own key. true is
        // passed as the default.
        googleAnalyticsPreference.setChecked(DeviceUtils.isAnalyticsEnabled(getContext(), true));
        googleAnalyticsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DeviceUtils.setAnalyticsEnabled(getContext(), (Boolean) newValue);
                return true;
            }
        });

        // Sets the initial scale summary from the stored unit and "bigger_scale".
        refreshBarometerScale();

        Preference pressureTypePref = findPreference("pressure_type");
        // When the pressure calculator is disabled, calibration and pressure type are both greyed
        // out. pressure_type may be absent from the hierarchy, so it is null-checked.
        if (!PressureCalculator.getInstance().isEnabled()) {
            calibrationPref.setEnabled(false);
            if (pressureTypePref != null) {
                pressureTypePref.setEnabled(false);
            }
        }
        if (pressureTypePref != null) {
            // The summary is filled even when the preference is disabled; the click listener only
            // fires while it is enabled.
            updatePressureType(pressureTypePref);
            pressureTypePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        PressureDialogFragment pressureExplainDialog = new PressureDialogFragment();
                        pressureExplainDialog.setDismissListener(new DismissListener() {
                            @Override
                            public void onDismiss() {
                                // The dialog may change "pressure_normalized", so the summary is
                                // re-read after it closes.
                                updatePressureType(pressureTypePref);
                            }
                        });
                        if (getFragmentManager() != null) {
                            pressureExplainDialog.show(getFragmentManager(), "PressureDialog");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Premium-only preferences are enabled only when the app is premium or a temporary premium is
     * active.
     */
    private void updateEnabledStates() {
        final Preference barometerScalePref = findPreference("barometer_scale");
        final ListPreference speedUnitsPref = (ListPreference) findPreference("speed_units_prefs");
        final ListPreference themePref = (ListPreference) findPreference("theme_prefs");
        final Preference fishingPref = findPreference("fishingBarometerOn");
        final Preference moonPhasePref = findPreference("moonPhaseOn");
        final Preference realMoonPhasePref = findPreference("realMoonPhaseOn");

        boolean isEnabled = DeviceUtils.isPremium(getContext())|| PressureSettings.isTemporaryPremiumActive(getContext());

        // Only the premium case swaps in the longer speed-unit arrays. Otherwise the entries from
        // the XML stay in place.
        if (isEnabled) {
            speedUnitsPref.setEntries(R.array.speed_units_pref_entries_premium);
            speedUnitsPref.setEntryValues(R.array.speed_units_pref_entryValues_premium);
        }

        // The same flag drives all five gated preferences, so they are always enabled or disabled
        // together.
        barometerScalePref.setEnabled(isEnabled);
        themePref.setEnabled(isEnabled);
        fishingPref.setEnabled(isEnabled);
        moonPhasePref.setEnabled(isEnabled);
        realMoonPhasePref.setEnabled(isEnabled);
    }

    private void refreshBarometerScale() {
        updateBarometerScaleSummary(PressureSettings.getPressureUnit(getContext()));
    }

    /**
     * Builds the scale range text from the unit and the "bigger_scale" flag. For example, hPa with
     * bigger_scale set gives "760 - 1080 " plus the hPa label, and without it "920 - 1080 " plus
     * the label. mbar and hPa share a range.
     */
    private void updateBarometerScaleSummary(PressureUnit pressureUnit) {
        String barometerScalePrefSummary = "";
        Preference barometerScalePref = findPreference("barometer_scale");
        // The framework PreferenceManager and the androidx PreferenceManager both resolve the same
        // default preferences file, so this read sees the values written elsewhere in this class.
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean biggerScale = defaultSharedPreferences.getBoolean("bigger_scale", false);
        String pressureUnitLabel = PressureSettings.getPressureUnitLabelFor(getContext(), pressureUnit);

        // If the preference is missing from the hierarchy, nothing is set. A unit not listed in
        // the switch leaves the summary empty.
        if (barometerScalePref != null) {
            switch (pressureUnit) {
                case mbar:
                case hPa:
                    barometerScalePrefSummary = (biggerScale ? "760 - 1080 " : "920 - 1080 ") + pressureUnitLabel;
                    break;
                case kPa:
                    barometerScalePrefSummary = (biggerScale ? "76 - 108 " : "92 - 108 ") + pressureUnitLabel;
                    break;
                case mmHg:
                    barometerScalePrefSummary = (biggerScale ? "570 \u2013 810 " : "690 \u2013 810 ") + pressureUnitLabel;
                    break;
                case inHg:
                    barometerScalePrefSummary = (biggerScale ? "22 - 32 " : "27 - 32 ") + pressureUnitLabel;
                    break;
                case psi:
                    barometerScalePrefSummary = (biggerScale ? "11 - 16 " : " 13 - 16 ") + pressureUnitLabel;
                    break;
            }

            barometerScalePref.setSummary(barometerScalePrefSummary);
        }
    }

    private void updatePressureType(Preference pressureTypePref) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean pressureNormalized = defaultSharedPreferences.getBoolean("pressure_normalized", false);
        // A true "pressure_normalized" shows the microbarometer summary; false or absent shows the
        // barometer summary.
        pressureTypePref.setSummary(pressureNormalized ? R.string.summary_pressure_type_microbarometer : R.string.summary_pressure_type_barometer);
    }

    /**
     * Called by the date format listener. It always returns true so the list stores newValue, and
     * an unrecognised value leaves the current summary unchanged.
     */
    private boolean updateDateFormatSummary(ListPreference dateFormatPref, Preference preference, Object newValue) {
        switch (newValue.toString()) {
            case "0":
                dateFormatPref.setSummary(getString(R.string.date_ddmmyyyy));
                break;
            case "1":
                dateFormatPref.setSummary(getString(R.string.date_mmddyyyy));
                break;
            case "2":
                dateFormatPref.setSummary(getString(R.string.date_yyyymmdd));
                break;
            case "3":
                dateFormatPref.setSummary(getString(R.string.date_yyyyddmm));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Mirrors updateDateFormatSummary for font size, with only "0" and "1" mapped.
     */
    private boolean updateFontSizeSummary(ListPreference fontSizePref, Preference preference, Object newValue) {
        switch (newValue.toString()) {
            case "0":
                fontSizePref.setSummary(getString(R.string.font_size_small));
                break;
            case "1":
                fontSizePref.setSummary(getString(R.string.font_size_big));
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View listView = getListView();
        // Auto ("0") uses a grey600 background and dark ("2") a black one, both with text
        // recolored white. Light or any other value gets a #f2f2f2 background, and the text colors
        // are left as they are.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("theme_prefs", "0").equals("0")) {
            listView.setBackgroundColor(getResources().getColor(R.color.grey600));
            ViewColorUtils.setTextColorRecursive(listView, Color.WHITE, true);
        } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("theme_prefs", "0").equals("2")) {
            listView.setBackgroundColor(getResources().getColor(R.color.black));
            ViewColorUtils.setTextColorRecursive(listView, Color.WHITE, true);
        } else {
            listView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
    }
}
