/*
 * Converts pressure between hPa and the unit chosen in the default shared preference
 * "pressure_units_prefs". For the same setting, getReversedPressure undoes getPressure.
 */
package com.dranotia.barometer.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Class used for converting pressure values between user selectable units
 */
public class Converter {

    /**
     * Convert value to user defined unit
     */
    public static float getPressure(Context context, double hPa) {
        float value = (float) hPa;
        // Value "2" divides by 33.8638866667, e.g. 1013.25 gives about 29.92, and "3" divides by
        // 1.3332239; any other value, including the default "0", leaves hPa unchanged.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("pressure_units_prefs", "0").equals("2")) {
            value = (float) (value / 33.8638866667);
        } else if (PreferenceManager.getDefaultSharedPreferences(context).getString("pressure_units_prefs", "0").equals("3")) {
            value = (float) (value / 1.3332239);
        }
        return value;
    }

    /**
     * Convert value from user defined unit
     */
    public static float getReversedPressure(Context context, double unit) {
        // Multiplies by the same factors getPressure divides by, so values round-trip apart from
        // float rounding.
        float value = (float) unit;
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("pressure_units_prefs", "0").equals("2")) {
            value = (float) (value * 33.8638866667);
        } else if (PreferenceManager.getDefaultSharedPreferences(context).getString("pressure_units_prefs", "0").equals("3")) {
            value = (float) (value * 1.3332239);
        }
        return value;
    }
}
