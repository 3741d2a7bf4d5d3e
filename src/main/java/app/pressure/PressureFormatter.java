/*
 * Turns pressure values, plain numbers and timestamps into display text for the UI. The number
 * helpers build a DecimalFormat for the default locale, with a space as grouping separator and a
 * fixed count of fraction digits. The spanned variants also shrink the first grouping space of
 * values above 999. formatPressureSmallUnit and formatPressureLarge convert hPa to the user's unit
 * through UnitConverter, format it through formatPressure, whose precision follows the chosen
 * unit, and then style the text. formatDate applies the stored date-order preference, taking its
 * separator from getDateSeparator.
 */
package app.pressure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import androidx.preference.PreferenceManager;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.units.model.PressureUnit;

public abstract class PressureFormatter {

    /**
     * Rounds with DecimalFormat's default HALF_EVEN mode, unlike formatNumberSpanned. Precision
     * sets both the minimum and maximum fraction digits, so 2 gives "3.10" for 3.1.
     */
    public static String formatNumber(double value, int precision) {
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance();
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back on the
        // formatter before the space takes effect.
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setMinimumFractionDigits(precision);
        formatter.setMaximumFractionDigits(precision);
        return formatter.format(value);
    }

    public static SpannableStringBuilder formatNumberSpanned(double value, int precision) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance();
        // HALF_UP rounds 2.25 at precision 1 to "2.3", where the default mode would give "2.2".
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setMinimumFractionDigits(precision);
        formatter.setMaximumFractionDigits(precision);

        spannable.append(formatter.format(value));
        // Only values above 999 carry a grouping space, and the first one is drawn at 40% size;
        // 1013.2 becomes "1 013.2" with the span on index 1. Negative values never get the span,
        // and for millions only the first separator shrinks. The i > 0 check skips the span when
        // indexOf finds no space and returns -1.
        if (value > 999) {
            int i = spannable.toString().indexOf(' ');
            if (i > 0)
                spannable.setSpan(new RelativeSizeSpan(.4f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static SpannableStringBuilder formatPressure(Context context, double pressure) {
        PressureUnit unit = PressureSettings.getPressureUnit(context);
        // inHg, psi and kPa get two decimals and every other unit one, e.g. 29.92 inHg but 1013.2
        // hPa; the abbr_length values in formatPressureSmallUnit and formatPressureLarge depend on
        // this count.
        int precision = unit == PressureUnit.inHg || unit == PressureUnit.psi || unit == PressureUnit.kPa ? 2 : 1;
        return formatValue(pressure, precision);
    }

    public static SpannableStringBuilder formatValue(double value, int precision) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // With zero decimals a value such as -0.4 would format as "-0", so anything that rounds to
        // zero returns a plain "0".
        if (precision == 0 && Math.round(value) == 0)
            return spannable.append("0");

        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance();

        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setMinimumFractionDigits(precision);
        formatter.setMaximumFractionDigits(precision);

        spannable.append(formatter.format(value));
        if (value > 999) {
            int i = spannable.toString().indexOf(' ');
            if (i > 0)
                spannable.setSpan(new RelativeSizeSpan(.4f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static Locale getLocale(Context context) {
        Locale locale;

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Configuration config = context.getResources().getConfiguration();
        // From API 24 the configuration holds a locale list and its first entry is used; older
        // releases expose a single locale field.
        if (currentapiVersion >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);

        } else {
            locale = config.locale;
        }

        return locale;
    }

    public static String formatDate(Context context, long timestamp) {
        String format;

        // Calendar.getInstance uses the default time zone, so day, month and year are those of the
        // device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        // Day and month are zero-padded to two digits. Calendar.MONTH counts from 0, hence the +1,
        // so day 5 of the third month gives "05" and "03".
        String day = calendar.get(Calendar.DAY_OF_MONTH) > 9 ? (calendar.get(Calendar.DAY_OF_MONTH) + "") : ("0" + calendar.get(Calendar.DAY_OF_MONTH));
        String month = calendar.get(Calendar.MONTH) + 1 > 9 ? ("" + (calendar.get(Calendar.MONTH) + 1)) : ("0" + (calendar.get(Calendar.MONTH) + 1));
        String year = "" + calendar.get(Calendar.YEAR);

        String separator;
        // getDateSeparator throws IndexOutOfBoundsException when the locale's short date has no
        // non-digit character; "." is used in that case.
        try {
            separator = getDateSeparator(context);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            separator = ".";
        }

        Locale locale = getLocale(context);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString("date_format_prefs", "0");
        // "1", "2" and "3" give month-day-year, day-month-year and year-month-day joined by the
        // locale separator. Any other value, including the default "0", uses the locale's own
        // short date format without the padded fields.
        switch (value) {
            case "1":
                format = month + separator + day + separator + year;
                break;
            case "2":
                format = day + separator + month + separator + year;
                break;
            case "3":
                format = year + separator + month + separator + day;
                break;
            default:
                format = DateFormat.getDateInstance(DateFormat.SHORT, locale).format(new Date(timestamp));
                break;
        }
        return format;
    }

    public static SpannableStringBuilder formatPressureSmallUnit(double hpa, Context context) {
        double pressure = UnitConverter.hpaToUserUnit(context, hpa);
        SpannableStringBuilder pressureText = PressureFormatter.formatPressure(context, pressure);
        SpannableStringBuilder pressureString = new SpannableStringBuilder();
        pressureString.append(pressureText);

        // A single span instance covers the whole number; the bold typeface is loaded once and
        // shared.
        RobotoBoldTypefaceSpan span = new RobotoBoldTypefaceSpan(context);

        // abbr_length counts the decimal separator plus the fraction digits: 2 for one-decimal
        // units, and 3 for inHg, kPa and psi, matching formatPressure's precision. "1 013.2"
        // therefore shrinks ".2" to half size.
        int abbr_length = 2;
        PressureUnit unit = PressureSettings.getPressureUnit(context);
        if(unit == PressureUnit.inHg || unit == PressureUnit.kPa || unit == PressureUnit.psi)
            abbr_length = 3;

        pressureString.setSpan(span, 0, pressureText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pressureString.setSpan(new RelativeSizeSpan(0.5f),
                pressureText.length() - abbr_length,
                pressureString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return pressureString;
    }

    public static SpannableStringBuilder formatPressureLarge(double hpa, Context context) {
        double pressure = UnitConverter.hpaToUserUnit(context, hpa);
        SpannableStringBuilder pressureText = PressureFormatter.formatPressure(context, pressure);
        SpannableStringBuilder pressureString = new SpannableStringBuilder();
        pressureString.append(pressureText);

        RobotoBoldTypefaceSpan span = new RobotoBoldTypefaceSpan(context);

        int abbr_length = 2;
        PressureUnit unit = PressureSettings.getPressureUnit(context);
        if(unit == PressureUnit.inHg || unit == PressureUnit.kPa || unit == PressureUnit.psi)
            abbr_length = 3;

        pressureString.setSpan(span, 0, pressureText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The whole number is enlarged to 140%, then the fraction tail gets 70% on top of that.
        // Overlapping RelativeSizeSpans multiply, so the tail ends near 98% of the base size.
        pressureString.setSpan(new RelativeSizeSpan(1.4f), 0, pressureText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pressureString.setSpan(new RelativeSizeSpan(0.7f),
                pressureText.length() - abbr_length,
                pressureString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return pressureString;
    }

    public static String getDateSeparator(Context context) {
        Locale locale = getLocale(context);
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        String format = dateInstance.format(new Date());
        // Strips every digit from today's short date and keeps the first remaining character, so a
        // date written with "/" gives "/". If no character remains, substring throws, and
        // formatDate catches that.
        String string = format.replaceAll("[0-9]", "");
        String substring = string.substring(0, 1);
        return substring;
    }
}
