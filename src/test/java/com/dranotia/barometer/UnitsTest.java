/*
 * Tests pressure unit conversion, unit labels and number formatting, all driven by the unit code
 * that the unit helper writes under "pressure_units_prefs" in the default shared preferences. It
 * also tests reducing station pressure to sea level. Each check writes the unit code first,
 * because the converter and the formatter read it through the context on every call. The
 * formatting test changes the default locale, so the locale is captured first and restored after
 * each test.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import app.pressure.PressureCalculator;
import app.pressure.PressureFormatter;
import app.pressure.PressureSettings;
import app.pressure.UnitConverter;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreTheLocale can put the original back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreTheLocale() {
        Locale.setDefault(locale);
    }

    private void unit(String value) {
        // commit() writes before it returns, so the converter call on the next line already sees
        // the new unit code.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pressure_units_prefs", value).commit();
    }

    @Test
    public void convertsToTheChosenUnitAndBack() {
        unit("0");
        assertEquals(1013.25f, UnitConverter.hpaToUserUnit(context, 1013.25), 1e-3);
        assertEquals("hPa", PressureSettings.getPressureUnitLabel(context));
        unit("2");
        assertEquals(29.92f, UnitConverter.hpaToUserUnit(context, 1013.25), 0.01);
        assertEquals(1013.25f, UnitConverter.userUnitToHpa(context, 29.921), 0.05);
        assertEquals("inHg", PressureSettings.getPressureUnitLabel(context));
        // Codes 3, 4 and 5 are checked only by value: 1013.25 hPa becomes 760, 101.325 and 14.696.
        unit("3");
        assertEquals(760.0f, UnitConverter.hpaToUserUnit(context, 1013.25), 0.1);
        unit("4");
        assertEquals(101.325f, UnitConverter.hpaToUserUnit(context, 1013.25), 1e-3);
        unit("5");
        assertEquals(14.696f, UnitConverter.hpaToUserUnit(context, 1013.25), 1e-3);
    }

    @Test
    public void formatsWithTheUnitsPrecisionAndSpaceGrouping() {
        Locale.setDefault(Locale.US);
        unit("0");
        // Under the US locale, hPa still shows one decimal and groups thousands with a space, so
        // 1013.26 becomes "1 013.3".
        assertEquals("1 013.3", PressureFormatter.formatPressure(context, 1013.26).toString());
        unit("2");
        assertEquals("29.92", PressureFormatter.formatPressure(context, 29.921).toString());
        // With zero decimals, -0.2 rounds to "0" rather than "-0".
        assertEquals("0", PressureFormatter.formatValue(-0.2, 0).toString());
    }

    @Test
    public void reducesStationPressureToSeaLevel() {
        PressureCalculator calculator = PressureCalculator.getInstance();
        assertEquals(1000.0, calculator.reduceToSeaLevel(1000.0, 0, 15), 1e-9);
        // 500 m up at 15 °C: about 61 hPa more at sea level.
        assertEquals(1060.7, calculator.reduceToSeaLevel(1000.0, 500, 15), 0.1);
        // -9999 marks a missing altitude or pressure and passes straight through, for either
        // argument.
        assertEquals(-9999, calculator.reduceToSeaLevel(1000.0, -9999, 15), 0);
        assertEquals(-9999, calculator.reduceToSeaLevel(-9999, 500, 15), 0);
    }
}
