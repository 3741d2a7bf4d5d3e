/*
 * Shows a barometric pressure reading as text and as a rotated needle on a dial, plus a marker for
 * a user-saved reference reading and the change since it. Readings enter through updatePressure or
 * the "pressure" argument and pass through setPressure, which truncates them to one decimal,
 * renders the text via Converter and MainActivity.formatValue, and hands the converted value to
 * updateAnalogView for the needle. The "pressure_units_prefs" setting ("0" to "3") picks the unit
 * label, the dial image and the angle formula in every drawing method. calibrate asks for
 * confirmation, saves the reference to preferences and to the host activity, and sets the
 * calibrated flag so that later setPressure calls also show the difference arrow and text. The
 * host must be MainActivity, which supplies sensor and provider availability and the stored
 * reference pressure and time.
 */
package com.dranotia.barometer.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranotia.barometer.R;
import com.dranotia.barometer.activities.MainActivity;
import com.dranotia.barometer.dialogs.HelpDialog;
import com.dranotia.barometer.utils.Converter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * View references are looked up once in initWidgets; the remaining fields are display state shared
 * by setPressure, the update methods and the calibration path.
 */
public class BarometerFragment extends Fragment {

    private ImageView barometerCalibrateImgView;
    private ImageView barometerClibrateButton;
    private ImageView barometerNeedleImgView;
    private ImageView barometerScaleImgView;
    private TextView calibratedPressureTv;
    private View pressureChangeLayout;
    private ImageView pressureChangeImage;
    private TextView pressureTv;
    /**
     * Angle the reference marker was last turned to; the next marker rotation starts from here. It
     * defaults to 0, so the first rotation starts from the image's unrotated position.
     */
    private float previousCalibrateAngle;
    /**
     * Angle the needle was last turned to, so consecutive updates sweep from the previous position
     * instead of from zero.
     */
    private float previousLongAnalogAngle;
    /**
     * pressureVisible stays false until the first reading replaces the spinner, and the loading
     * marker sets it back to false; calibrated becomes true once a reference is applied and turns
     * on the difference row in setPressure.
     */
    private boolean pressureVisible, calibrated;
    private ProgressBar pressureLoader;
    /**
     * Last reading truncated to one decimal, in the units setPressure receives before Converter
     * runs; the calibrate button uses it. It is 0 until a reading arrives and may hold the -9999
     * or -9998 markers.
     */
    private float currentPressure;
    private View noInternetLayout;
    private TextView pressureUnit;
    private Button warningBtn;
    /**
     * Alpha used to fade the gauge views while no pressure provider is available.
     */
    private final float INVISIBLE_ALPHA = 0.05f;
    private final float VISIBLE_ALPHA = 1.0f;

    /**
     * Builds the difference line: the absolute value, the unit label for the current setting, then
     * the reference's short date and time and a triangle string in parentheses. The sign is
     * dropped because the arrow from updateArrowImage shows the direction.
     */
    private SpannableStringBuilder createPressureDiffText(float pressure, long time) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(MainActivity.formatValue(Math.abs(pressure), 1));
        // Index two characters before the end of the formatted number; the 0.75 size span starts
        // here, so the last two characters of the number and everything after them are drawn
        // smaller.
        int selectionIndex = stringBuilder.length() - 2;
        stringBuilder.append(" ");

        // Uses the same setting codes as elsewhere; for any other value no label is appended and
        // only the space remains.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("0"))
            stringBuilder.append(getApplicationContextString(R.string.hpa));
        else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("1"))
            stringBuilder.append(getApplicationContextString(R.string.mbar));
        else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2"))
            stringBuilder.append(getApplicationContextString(R.string.in_hg));
        else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3"))
            stringBuilder.append(getApplicationContextString(R.string.mmhg));

        stringBuilder.append(" (");
        // The reference time, in epoch milliseconds, formatted in the default locale's short date
        // and time style.
        stringBuilder.append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time)));
        stringBuilder.append(" ");
        stringBuilder.append(getApplicationContextString(R.string.pressure_difference_triangle));
        stringBuilder.append(")");

        stringBuilder.setSpan(new RelativeSizeSpan(0.75f), selectionIndex, stringBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // length()-2 is the character just before the closing parenthesis, the last one of the
        // triangle string; only that character is enlarged and coloured red.
        stringBuilder.setSpan(new RelativeSizeSpan(1.4f), stringBuilder.length() - 2, stringBuilder.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), stringBuilder.length() - 2, stringBuilder.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Rounds to one decimal by formatting with DecimalFormat (default HALF_EVEN rounding) and
     * parsing the result back. The separators are forced to space and comma so the text can be
     * turned into a plain float: 1013.26 becomes "1 013,3", then "1013.3", then 1013.3f. If
     * parsing fails, for example because the locale's digits are ones Float.parseFloat cannot
     * read, the input is returned unrounded.
     */
    private float formatPressureValue(float value) {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance();
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator(',');
        decimalFormat.setDecimalFormatSymbols(symbols);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        try {
            value = Float.parseFloat(decimalFormat.format(value).replace(",", ".").replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Looks up the views, wires the calibrate and warning buttons, tints the images, picks the
     * dial for the unit setting, then shows an initial reading. onCreateView calls it, and it must
     * run before any method that touches the view fields.
     */
    private void initWidgets(View view) {
        pressureLoader = (ProgressBar) view.findViewById(R.id.pressure_loader);
        pressureTv = (TextView) view.findViewById(R.id.barometer_pressure_tv);
        pressureChangeLayout = view.findViewById(R.id.barometer_pressure_change_layout);
        // The difference row stays hidden until a reference exists and a reading is shown.
        pressureChangeLayout.setVisibility(View.GONE);
        pressureChangeImage = (ImageView) view.findViewById(R.id.barometer_pressure_change_iv);
        calibratedPressureTv = (TextView) view.findViewById(R.id.barometer_calibrated_pressure_tv);
        barometerScaleImgView = (ImageView) view.findViewById(R.id.fragment_barometer_scale_img_view);
        barometerNeedleImgView = (ImageView) view.findViewById(R.id.fragment_barometer_needle_img_view);
        barometerCalibrateImgView = (ImageView)view.findViewById(R.id.fragment_barometer_calibrate_img_view);
        // The reference marker stays hidden until updateCalibratedPressureViews makes it visible.
        barometerCalibrateImgView.setVisibility(View.INVISIBLE);
        barometerClibrateButton = (ImageView) view.findViewById(R.id.barometer_calibration_button);
        barometerClibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true makes calibrate use currentPressure and ignore the first argument.
                calibrate(currentPressure, true);
            }
        });

        // MULTIPLY keeps the images' shading while tinting them with the primary colour.
        barometerScaleImgView.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        barometerNeedleImgView.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        barometerClibrateButton.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        pressureUnit = (TextView) view.findViewById(R.id.pressure_unit);
        noInternetLayout = view.findViewById(R.id.barometer_no_internet_layout);
        warningBtn = (Button) view.findViewById(R.id.presssure_warning_btn);
        warningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarometerErrorDialog();
            }
        });

        // Settings "0" and "1" (hpa and mbar labels) share one dial image, while "2" (in_hg) and
        // "3" (mmhg) each have their own; "3" also uses a different unit text size. An unset
        // preference counts as "0".
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("0")) {
            barometerScaleImgView.setImageResource(R.drawable.bar_tarcza);
            pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
        }
        else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("1")) {
            barometerScaleImgView.setImageResource(R.drawable.bar_tarcza);
            pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
        }
        else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
            barometerScaleImgView.setImageResource(R.drawable.bar_tarcza_in);
            pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
        }
        else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
            barometerScaleImgView.setImageResource(R.drawable.bar_tarcza_hg);
            pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller_hg));
        }

        // The warning button, which opens the help dialog, is shown only when the host reports no
        // sensor. A failed cast or a null activity is logged and skipped.
        try {
            final MainActivity activity = (MainActivity) getActivity();
            if (!activity.hasSensor()) {
                warningBtn.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Dims or restores the gauge according to provider availability before the first reading
        // is drawn.
        updatePressureAvailability();
        final Bundle b = getArguments();
        // A "pressure" argument is shown at once without animation. If the bundle lacks that key,
        // getDouble yields 0.0, which goes through setPressure like any other reading.
        if (b != null) {
            double receivedBarometerValue = b.getDouble("pressure");
            setPressure(receivedBarometerValue, false);
            Log.d("Barometer", "not null: " + receivedBarometerValue);
        }
        else {
            // Without arguments only the needle is restored, from the last value updateAnalogView
            // stored, after Converter and rounding; the text keeps its spinner. 0.0 means nothing
            // has been stored yet, so the needle is left alone.
            float receivedBarometerValue = PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("barometer_pressure", 0.0f);
            Log.d("Barometer", "null: " + receivedBarometerValue);
            if (receivedBarometerValue != 0.0f) {
                updateAnalogView(formatPressureValue(Converter.getPressure(getContext(), receivedBarometerValue)), false);
            }
        }
    }

    /**
     * true fades every gauge view to 0.05 alpha and shows the no-internet layout over them; false
     * restores full opacity and hides that layout as INVISIBLE, so it keeps its space. Only alpha
     * changes, never layout.
     */
    private void setNoInternetVisibility(boolean visible) {
        pressureLoader.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        pressureTv.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        pressureChangeLayout.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        barometerScaleImgView.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        barometerNeedleImgView.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        barometerCalibrateImgView.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        pressureUnit.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
        noInternetLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // The warning button's alpha follows only when the button was made visible, which happens
        // when the host has no sensor.
        try {
            final MainActivity activity = (MainActivity) getActivity();
            if (!activity.hasSensor()) {
                warningBtn.setAlpha(visible ? INVISIBLE_ALPHA : VISIBLE_ALPHA);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central display path. It does nothing when the fragment is not attached, because it reads
     * preferences, resources and the host activity. It reapplies the unit label, text size and
     * dial image on every call, so a changed unit setting takes effect with the next reading.
     */
    private void setPressure(double pressure, boolean animate) {
        if (isAdded()) {
            // The language matters only for the "3" setting, where Russian gets its own text size.
            final String language = Locale.getDefault().getLanguage();
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("0")) {
                pressureUnit.setText(getApplicationContextString(R.string.hpa));
                pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
            }
            else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("1")) {
                pressureUnit.setText(getApplicationContextString(R.string.mbar));
                pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
            }
            else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
                pressureUnit.setText(getApplicationContextString(R.string.in_hg));
                pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
            }
            else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
                pressureUnit.setText(getApplicationContextString(R.string.mmhg));
                if (language.equalsIgnoreCase("ru")) {
                    pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller_hg_ru));
                }
                else {
                    pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller_hg));
                }
            }

            try {
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("0")) {
                    barometerScaleImgView.setImageResource(R.drawable.bar_tarcza);
                }
                else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("1")) {
                    barometerScaleImgView.setImageResource(R.drawable.bar_tarcza);
                }
                else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
                    barometerScaleImgView.setImageResource(R.drawable.bar_tarcza_in);
                }
                else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
                    barometerScaleImgView.setImageResource(R.drawable.bar_tarcza_hg);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // A reading arrived, so the gauge is brought back to full opacity.
            setNoInternetVisibility(false);

            // Truncates toward zero to one decimal: 1013.27 becomes 1013.2 and -1013.27 becomes
            // -1013.2, while the markers -9999 and -9998 pass through unchanged.
            currentPressure = (int)(pressure*10)/10f;
            if (pressureLoader != null && pressureTv != null) {
                // The first reading after creation, or after a loading marker, swaps the spinner
                // for the text.
                if (!pressureVisible) {
                    pressureVisible = true;
                    pressureLoader.setVisibility(View.GONE);
                    pressureTv.setVisibility(View.VISIBLE);
                }

                if (pressureVisible) {
                    // -9999 means no value, -9998 means the value is still loading
                    if (currentPressure != -9999 && currentPressure != -9998) {
                        Log.d("Barometer", "SET PRESSURE: " + Converter.getPressure(getContext(), currentPressure));
                        // The text comes from the converted value. The whole number is set in
                        // Roboto Bold and its last two characters at half size.
                        SpannableStringBuilder pressureStringBuilder = MainActivity.formatValue(Converter.getPressure(getContext(), currentPressure), 1);
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(pressureStringBuilder);
                        ssb.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Bold.ttf")), 0, pressureStringBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new RelativeSizeSpan(0.5f), pressureStringBuilder.length() - 2, pressureStringBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        pressureTv.setText(ssb);
                        // The needle gets the converted value rounded to one decimal. animate is
                        // true only when the call came through updatePressure.
                        updateAnalogView(formatPressureValue(Converter.getPressure(getContext(), currentPressure)), animate);
                    }
                    else if (currentPressure == -9999) {
                        pressureTv.setText("-");
                    }
                    else if (currentPressure == -9998) {
                        // Loading marker: the spinner returns, and because pressureVisible is
                        // false the next real reading swaps back to the text.
                        pressureVisible = false;
                        pressureLoader.setVisibility(View.VISIBLE);
                        pressureTv.setVisibility(View.GONE);
                        pressureChangeLayout.setVisibility(View.GONE);
                    }

                    // The difference row is refreshed only when a reference is set and a real
                    // number is displayed. The "-" text of the no-value marker and the loading
                    // state both skip it.
                    if (calibrated && pressureVisible && !pressureTv.getText().toString().equals("-")) {
                        pressureChangeLayout.setVisibility(View.VISIBLE);
                        long time = ((MainActivity) getActivity()).getBarometerCalibratedTime();
                        float preferencePressure = ((MainActivity) getActivity()).getBarometerCalibratedPressure();
                        // Both sides go through Converter so the difference is in display units,
                        // and the reference is truncated to one decimal in the same way as
                        // currentPressure. For example, converted values 1013.2 and 1010.5 give
                        // 2.7, which produces a green arrow.
                        float pressureDifference = Converter.getPressure(getContext(), currentPressure) - Converter.getPressure(getContext(), (int) (preferencePressure * 10) / 10f);
                        updateArrowImage(pressureDifference);
                        // A difference of 500 or more display units hides the whole row instead of
                        // showing text.
                        if (Math.abs(pressureDifference) < 500) {
                            calibratedPressureTv.setText(createPressureDiffText(pressureDifference, time));
                        } else {
                            pressureChangeLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes type 4 in HelpDialog's arguments and shows the dialog through the activity's support
     * fragment manager under the tag "HelpDialog".
     */
    private void showBarometerErrorDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        final Fragment fragment = new HelpDialog();
        fragment.setArguments(bundle);
        HelpDialog helpDialog = (HelpDialog)fragment;
        helpDialog.show(getActivity().getSupportFragmentManager(), "HelpDialog");
    }


    /**
     * Takes a pressure in the current display unit, stores it in hPa as "barometer_pressure" for
     * initWidgets to reuse, then turns the needle. The angle is (p - centre) * degrees per unit:
     * centre 1000 at 1.8 for "0", "1" and other values, 29.5 at 57.6 for "2", and 750 at 2.4 for
     * "3". For example, 1013.2 gives 23.76 degrees, 30.0 gives 28.8, and 760 gives 24.
     */
    private void updateAnalogView(final float pressure, final boolean animate) {
        // The last pressure is stored in hPa
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2") ) {
            // For "2" the value is multiplied by about 33.86, so 29.92 is stored as about 1013.2.
            // commit writes synchronously on every update.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putFloat("barometer_pressure", (float)33.863888889 * pressure).commit();
        }
        else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3") ) {
            // For "3" the factor is 1.3332239, so 760 is stored as about 1013.25.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putFloat("barometer_pressure", 1.3332239f * pressure).commit();
        }
        else {
            // "0", "1" and any other setting are stored as given.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putFloat("barometer_pressure", pressure).commit();
        }
        Log.d("Barometer", "UPDATE ANALOG VIEW: " + pressure);
        if (animate) {
            // Animated updates wait 1000 ms on a Handler bound to the calling thread's looper,
            // then turn over 750 ms. The unit setting is read when the runnable runs, not when it
            // is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    float angle;
                    // Exceptions, such as a null context after the fragment detached during the
                    // delay, are logged and ignored.
                    try {
                        barometerNeedleImgView.clearAnimation();

                        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
                            angle = (float) ((29.5 - pressure) * 57.6);
                            angle *= -1.0f;
                        }
                        else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
                            angle = (float) ((750f - pressure) * 2.40);
                            angle *= -1.0f;
                        }
                        else {
                            angle = (float) ((1000f - pressure) * 1.80);
                            angle *= -1.0f;
                        }

                        // Limits the needle to ±150 degrees; for the "0" setting that clamps any
                        // value outside roughly 916.7 to 1083.3.
                        if (Math.abs(angle) > 150) {
                            angle = angle > 0 ? 150 : -150;
                        }
                        // The rotation pivots at the image centre and starts from
                        // previousLongAnalogAngle. fillAfter keeps the needle at the end angle,
                        // since the animation does not rotate the view itself.
                        RotateAnimation rotateAnimationLong = new RotateAnimation(previousLongAnalogAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        // animate is always true inside this runnable, so the duration here is
                        // always 750 ms.
                        rotateAnimationLong.setDuration(animate ? 750 : 0);
                        rotateAnimationLong.setFillAfter(true);
                        barometerNeedleImgView.startAnimation(rotateAnimationLong);
                        previousLongAnalogAngle = angle;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
        else {
            // Immediate path: the same angle mapping with a zero-length animation, so the needle
            // jumps to its position.
            float angle;
            barometerNeedleImgView.clearAnimation();

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
                angle = (float) ((29.5 - pressure) * 57.6);
                angle *= -1.0f;
            }
            else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
                angle = (float) ((750f - pressure) * 2.40);
                angle *= -1.0f;
            }
            else {
                angle = (float) ((1000f - pressure) * 1.80);
                angle *= -1.0f;
            }

            if (Math.abs(angle) > 150) {
                angle = angle > 0 ? 150 : -150;
            }
            RotateAnimation rotateAnimationLong = new RotateAnimation(previousLongAnalogAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimationLong.setDuration(animate ? 750 : 0);
            rotateAnimationLong.setFillAfter(true);
            barometerNeedleImgView.startAnimation(rotateAnimationLong);
            previousLongAnalogAngle = angle;
        }
    }

    /**
     * A dead band of ±0.05 display units hides the arrow, so a rounded difference of 0.0 shows
     * none. Above the band the arrow is green for a rise and red for a fall: 0.04 is hidden, 0.1
     * is green and -0.3 is red.
     */
    private void updateArrowImage(float difference) {
        if (difference < 0.05 && difference > -0.05) {
            pressureChangeImage.setVisibility(View.GONE);
        }
        else {
            pressureChangeImage.setVisibility(View.VISIBLE);
            if (difference > 0.0f) {
                pressureChangeImage.setImageResource(R.drawable.arrow_green);
            }
            else {
                pressureChangeImage.setImageResource(R.drawable.arrow_red);
            }
        }
    }

    /**
     * pressure is the reference already converted and rounded, and it is used only for the marker
     * angle; the difference is recomputed from the reference the activity holds. Setting
     * calibrated keeps later setPressure calls updating the row.
     */
    private void updateCalibratedPressureViews(float pressure, long time) {
        Log.d("Barometer", "CALIBRATED PRESSURE: " + pressure);
        barometerCalibrateImgView.setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).setBarometerCalibratedTime(time);
        rotateCalibrateImage(pressure);
        calibrated = true;

        // currentPressure > 0 excludes the initial 0 and the negative markers, and the "-" check
        // covers the no-value text.
        if (currentPressure > 0 && !pressureTv.getText().toString().equals("-")) {
            pressureChangeLayout.setVisibility(View.VISIBLE);
            float preferencePressure = ((MainActivity) getActivity()).getBarometerCalibratedPressure();
            float pressureDifference = Converter.getPressure(getContext(), currentPressure) - Converter.getPressure(getContext(), (int) (preferencePressure * 10) / 10f);
            long calibratedTime = ((MainActivity) getActivity()).getBarometerCalibratedTime();
            updateArrowImage(pressureDifference);
            if (Math.abs(pressureDifference) < 500) {
                calibratedPressureTv.setText(createPressureDiffText(pressureDifference, calibratedTime));
            } else {
                pressureChangeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With calibrate false, value is used as the new reference. With true, the last displayed
     * currentPressure is used and value is ignored. A reference of 0 or below (no reading, or the
     * -9999 and -9998 markers) means there is no reading, so no dialog is shown. Nothing is stored until the user confirms.
     */
    public void calibrate(final float value, boolean calibrate) {
        if (isAdded()) {
            float calibratedPressure = 0.0f;
            if (!calibrate)
                calibratedPressure = value;
            else
                calibratedPressure = currentPressure;
            Log.d("Barometer", "CALIBRATE 2: " + calibratedPressure);
            if (calibratedPressure > 0.0f) {
                final float pressure = calibratedPressure;
                AlertDialog.Builder alertDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    alertDialog = new AlertDialog.Builder(getContext());
                else
                    alertDialog = new AlertDialog.Builder(getContext());

                alertDialog.setTitle(getApplicationContextString(R.string.do_you_want_reset_title))
                        .setMessage(getApplicationContextString(R.string.do_you_want_reset))
                        .setPositiveButton(getApplicationContextString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The view field is null if onCreateView never ran; in that case
                                // nothing is saved.
                                if (barometerCalibrateImgView != null) {
                                    long time = System.currentTimeMillis();
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                                    // Preferences get the reference rounded to one decimal, in the
                                    // units currentPressure holds, together with the current time;
                                    // MainActivity gets the unrounded value. The marker is then
                                    // drawn from the converted, rounded value.
                                    editor.putFloat("calibrated_pressure", formatPressureValue(pressure));
                                    editor.putLong("calibrated_time", time);
                                    editor.commit();
                                    ((MainActivity) getActivity()).setBarometerCalibratedPressure(pressure);
                                    updateCalibratedPressureViews(formatPressureValue(Converter.getPressure(getContext(), pressure)), time);
                                }
                            }
                        })
                        .setNegativeButton(getApplicationContextString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Restores a saved reference: MainActivity's stored pressure, where 0 means none, is pushed
     * back to it and drawn as the marker and difference row. It needs the views from onCreateView.
     */
    public void checkForCalibration() {
        Log.d("Barometer", "CHECK FOR CALIBRATION");
        float preferencePressure = ((MainActivity) getActivity()).getBarometerCalibratedPressure();
        long time = ((MainActivity) getActivity()).getBarometerCalibratedTime();
        Log.d("Barometer", "CHECK FOR CALIBRATION: " + preferencePressure);
        if (preferencePressure != 0.0f) {
            ((MainActivity) getActivity()).setBarometerCalibratedPressure(preferencePressure);
            updateCalibratedPressureViews(formatPressureValue(Converter.getPressure(getContext(), preferencePressure)), time);
        }
    }

    /**
     * Resolves strings through the application context; getContext() must be non-null, so the
     * fragment has to be attached.
     */
    public String getApplicationContextString(final int textId) {
        return getContext().getApplicationContext().getString(textId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the view fields that checkForCalibration uses already
        // exist.
        checkForCalibration();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager adds the
        // returned view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_barometer, container, false);
        initWidgets(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Provider availability may change while the fragment is paused, so the dimming is
        // refreshed on every resume.
        updatePressureAvailability();
    }

    /**
     * Applies the same angle mapping and ±150 clamp as the needle to the reference marker,
     * instantly. For example, a reference of 1010.5 under setting "0" gives 18.9 degrees. A
     * pressure of 0 or a detached fragment skips the rotation.
     */
    public void rotateCalibrateImage(float pressure) {
        if (pressure != 0 && getContext() != null) {
            float angle;
            barometerCalibrateImgView.clearAnimation();

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
                angle = (float) ((29.5 - pressure) * 57.6);
                angle *= -1.0f;
            }
            else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
                angle = (float) ((750f - pressure) * 2.40);
                angle *= -1.0f;
            }
            else {
                angle = (float) ((1000f - pressure) * 1.80);
                angle *= -1.0f;
            }

            if (Math.abs(angle) > 150) {
                angle = angle > 0 ? 150 : -150;
            }

            // Starts from previousCalibrateAngle, which is tracked separately from the needle's
            // angle.
            RotateAnimation rotateAnimationLong = new RotateAnimation(previousCalibrateAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimationLong.setDuration(0);
            rotateAnimationLong.setFillAfter(true);
            barometerCalibrateImgView.startAnimation(rotateAnimationLong);
            previousCalibrateAngle = angle;
        }
    }

    /**
     * When the page becomes visible, this reapplies the dial image and unit text size for the
     * current setting, so a change made elsewhere shows before the next reading. It can run before
     * onCreateView, while the view fields are still null; the resulting exception is caught and
     * logged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
        {
            try {
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("0")) {
                    barometerScaleImgView.setImageResource(R.drawable.bar_tarcza);
                    pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
                }
                else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("1")) {
                    barometerScaleImgView.setImageResource(R.drawable.bar_tarcza);
                    pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
                }
                else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("2")) {
                    barometerScaleImgView.setImageResource(R.drawable.bar_tarcza_in);
                    pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller));
                }
                else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pressure_units_prefs", "0").equals("3")) {
                    barometerScaleImgView.setImageResource(R.drawable.bar_tarcza_hg);
                    pressureUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_values_smaller_hg));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public entry for new readings from the host; it always animates the needle.
     */
    public void updatePressure(double pressure) {
        Log.d("Barometer", "UPDATE PRESSURE");
        setPressure(pressure, true);
    }

    /**
     * Asks the host whether any pressure provider is available and dims the gauge when none is.
     * The host must be MainActivity.
     */
    public void updatePressureAvailability() {
        setNoInternetVisibility(!((MainActivity) getActivity()).arePressureProvidersAvailable());
    }

}
