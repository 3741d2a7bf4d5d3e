/*
 * Turns a pressure value into display text with a space as thousands separator and a comma as
 * decimal separator, then layers spans on it. formatValue builds the base text and shrinks the
 * first grouping space. The two getFormatted methods first convert hPa through Converter and
 * format with one decimal. They then set a bold typeface over the whole text and resize its last
 * two characters. Their span offsets rely on exactly one fraction digit, so the last two
 * characters are the comma and that digit.
 */
package com.dranotia.barometer.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Class used for styling the last (decimal) value on main pressureTextView
 */
public class UnitsFormatter {

    /*
        Format buttons text
     */
    public static String formatButtonValues(double value, int sigDecimals) {
        // The locale number format has its separators overridden, so they match across locales;
        // min and max fraction digits are equal, so 1013.27 with 1 becomes "1 013,3".
        DecimalFormat df;
        df = (DecimalFormat) DecimalFormat.getNumberInstance();
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfs.setDecimalSeparator(',');
        df.setDecimalFormatSymbols(dfs);
        df.setMinimumFractionDigits(sigDecimals);
        df.setMaximumFractionDigits(sigDecimals);
        return df.format(value);
    }

    /*
        Format values for main pressureTextView
     */
    public static SpannableStringBuilder formatValue(double value, int sigDecimals) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        DecimalFormat df;
        df = (DecimalFormat) DecimalFormat.getNumberInstance();
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfs.setDecimalSeparator(',');
        df.setDecimalFormatSymbols(dfs);
        df.setMinimumFractionDigits(sigDecimals);
        df.setMaximumFractionDigits(sigDecimals);
        spannableStringBuilder.append(df.format(value));
        // Only values above 999 can carry a grouping space, which is drawn at 0.4 size. When
        // indexOf returns -1 (e.g. "999,5" for 999.5) the span is skipped. Only the first
        // separator is shrunk.
        if (value > 999) {
            int space = spannableStringBuilder.toString().indexOf(' ');
            if (space > 0) {
                spannableStringBuilder.setSpan(new RelativeSizeSpan(0.4f), space, space + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /*
        Get formatted SpannableStringBuilder depending on user unit defined,
        used for shrinking 2 last pressureTextView characters
     */
    public static SpannableStringBuilder getFormattedPressure(double value, Context context) {
        SpannableStringBuilder stringBuilder = formatValue(Converter.getPressure(context, value), 1);
        SpannableStringBuilder stringBuilderToReturn = new SpannableStringBuilder();
        stringBuilderToReturn.append(stringBuilder);
        stringBuilderToReturn.setSpan(
                new CalligraphyTypefaceSpan(TypefaceUtils
                        .load(context.getAssets(), "fonts/Roboto-Bold.ttf")), 0, stringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Half size for the last two characters, so "1 013,3" shows ",3" smaller than the integer
        // part.
        stringBuilderToReturn.setSpan(new RelativeSizeSpan(0.5f), stringBuilder.length() - 2,
                stringBuilderToReturn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilderToReturn;
    }

    /*
        Get formatted SpannableStringBuilder depending on user unit defined,
        used for enlarging pressureIndication value and shrinking its 2 last characters
     */
    public static SpannableStringBuilder getFormattedPressureIndication(double value, Context context) {
        SpannableStringBuilder stringBuilder = formatValue(Converter.getPressure(context, value), 1);
        SpannableStringBuilder stringBuilderToReturn = new SpannableStringBuilder();
        stringBuilderToReturn.append(stringBuilder);
        stringBuilderToReturn.setSpan(
                new CalligraphyTypefaceSpan(TypefaceUtils
                        .load(context.getAssets(), "fonts/Roboto-Bold.ttf")), 0, stringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both size spans apply to the last two characters, so they end at 1.4 × 0.7 = 0.98 of the
        // base size while the rest is at 1.4.
        stringBuilderToReturn.setSpan(new RelativeSizeSpan(1.4f), 0, stringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilderToReturn.setSpan(new RelativeSizeSpan(0.7f), stringBuilder.length() - 2,
                stringBuilderToReturn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilderToReturn;
    }
}
