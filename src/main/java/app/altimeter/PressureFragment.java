/*
 * Shows barometric pressure as a dial needle and as text, with a trend arrow, change text and a
 * second needle measured against a stored calibration point, plus a premium fishing chart, moon
 * view and record button. Readings reach showPressure from onPressureUpdate, the creation
 * arguments or the last value saved in preferences. showPressure formats the text, stores the
 * value in hPa and turns the needle through savePressureAndRotate and pressureToAngle, which also
 * refresh the chart. Calibration goes into preferences and the host MainActivity, then
 * applyCalibration sets the change needle and changePending. bindViews, run from onCreateView,
 * must finish before anything touches the views.
 */
package app.altimeter;

import app.units.model.PressureUnit;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import app.config.DeviceUtils;
import app.dialog.InfoDialogFragment;
import app.dialog.PressureDialogFragment;
import app.listener.DismissListener;
import app.model.PressureReading;
import app.pressure.PressureCalculator;
import app.pressure.PressureFormatter;
import app.pressure.PressureSettings;
import app.pressure.RobotoBlackTypefaceSpan;
import app.pressure.RobotoBoldTypefaceSpan;
import app.pressure.UnitConverter;
import app.pressure.ViewColorUtils;

import com.dranotia.barometer.R;
import com.dranotia.barometer.activities.MainActivity;
import com.dranotia.barometer.database.BaroDB;
import com.dranotia.barometer.views.FishingBarometer;
import com.dranotia.barometer.views.MoonView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Expects to be hosted by MainActivity: its pressure state, calibration values and sensor flag are
 * read by casting getActivity(), so another host would throw ClassCastException on those paths.
 */
public class PressureFragment extends Fragment {
    /**
     * 5 * 60 * 1000 = 300000 ms, the minimum gap updateMoonLocation keeps between two accepted
     * locations.
     */
    private static final long UPDATE_DELAY = 5 * 60 * 1000;
    /**
     * Starts at 0, so the first updateMoonLocation call always passes the time check.
     */
    private long lastUpdateTime = 0;
    /**
     * Differences strictly between -0.05 and 0.05 count as no change, and updateTrendIcon hides
     * both arrows for them.
     */
    private final float _zeroThreshold = 0.05f;
    /**
     * Calibrated or sea-level pressures below 1.0 are treated as absent: change views and the
     * change needle are hidden, and updateBarometerView shows the no-data overlay.
     */
    private final float _minValidPressure = 1.0f;
    private ViewGroup rootLayout;
    private View themeBackground;
    private ImageButton helpButton;
    private View messageLayout;
    private TextView messageText;
    private TextView changeText;
    private TextView changeValueText;
    private InfoDialogFragment helpDialog;
    private TextView unitGaugeLabelA;
    private TextView unitGaugeLabelB;
    private TextView unitText;
    private TextView pressureText;
    private ImageView themeIcon;
    private View changeTextContainer;
    private ImageView trendIcon;
    private View changeView;
    private ImageView trendIconChange;
    private ProgressBar progressBar;
    private ImageView dialIcon;
    private ImageView needleIcon;
    private ImageView needleIconChange;
    private ImageView normalizedIcon;
    private ImageView calibrateButton;
    private ImageView refreshButton;
    private View clickOverlay;
    private View dimOverlay;
    private View gaugeContainer;
    private com.dranotia.barometer.views.MoonView moonView;
    private FishingBarometer fishingBarometer;
    private View chartControls;
    private TextView forecastLabelGood;
    private TextView forecastLabelFair;
    private TextView forecastLabelPoor;
    private TextView chartTextLeft;
    private TextView chartTextRight;
    private View noDataOverlay;
    /**
     * Latest reading in hPa, truncated to one decimal by showPressure; it feeds the calibrate
     * button and every change difference.
     */
    private float pressureValue;
    /**
     * Angle in degrees of the main needle's last target; the next RotateAnimation starts here, so
     * the needle moves from where it was drawn rather than from zero.
     */
    private float needleAngle;
    /**
     * Same as needleAngle, for the change needle driven by updateChangeNeedle.
     */
    private float needleAngleChange;
    /**
     * False until the first reading reaches showPressure, and set false again by a negative
     * reading; it decides whether the progress bar or the pressure text is shown.
     */
    private boolean calibrated;
    /**
     * Set by applyCalibration; once true, each later showPressure call recomputes the change text.
     * Nothing in this class sets it back to false.
     */
    private boolean changePending;
    /**
     * -9999.0 until updateMoonLocation stores a location; refreshMoonView passes whatever pair is
     * held here.
     */
    private double lastLatitude = -9999.0;
    private double lastLongitude = -9999.0;
    /**
     * The framework recreates fragments through a no-argument constructor, so the initial pressure
     * arrives through the "pressure" argument read in bindViews.
     */
    public PressureFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the change line "<pressure> <unit> (<date time> <ago>)" used by both change views;
     * callers pass the difference already converted to the user unit.
     */
    private SpannableStringBuilder buildPressureText(float pressure, long time) {
        SpannableStringBuilder finalText = new SpannableStringBuilder();

        // The sign is dropped here, so the text shows only the size of the change and
        // updateTrendIcon's arrow gives its direction.
        SpannableStringBuilder pressureString = PressureFormatter.formatPressure(getContext(), Math.abs(pressure));
        // Marks the last two characters of the formatted number; the 0.75 size span starts there
        // and runs through the unit and the date.
        int startUnit = pressureString.length() - 2;
        finalText.append(pressureString);
        finalText.append(" ");
        finalText.append(PressureSettings.getPressureUnitLabel(getContext()));
        String fontSizePref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("font_size_prefs", "0");
        boolean mediumFont = fontSizePref.equals("1");
        finalText.append(" (");
        finalText.append(formatDateTime(time));
        finalText.append(" ");
        finalText.append(getStringOrEmpty(R.string.ago));
        finalText.append(")");
        finalText.setSpan(new RelativeSizeSpan(0.75f), startUnit, finalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Enlarges and colours red the single character just before the closing parenthesis, that
        // is, the last character of the ago string.
        finalText.setSpan(new RelativeSizeSpan(1.4f), finalText.length() - 2, finalText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.setSpan(new ForegroundColorSpan(Color.RED), finalText.length() - 2, finalText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return finalText;
    }

    /**
     * Rounds a value in the user's unit to the digits that unit displays: two for inHg, kPa and
     * psi, one for every other unit. It formats with the locale's DecimalFormat and parses the
     * text back, so 1013.27 hPa becomes 1013.3 and 29.921 inHg becomes 29.92.
     */
    private float roundPressureForUnit(float hPa) {
        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance(getCurrentLocale());
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(getCurrentLocale());
        // A space is used as the grouping separator so it can be stripped before parsing, whatever
        // the locale's own separator is.
        symbols.setGroupingSeparator(' ');
        numberFormat.setDecimalFormatSymbols(symbols);
        PressureUnit unit = PressureSettings.getPressureUnit(getContext());
        switch (unit) {
            case inHg:
            case kPa:
            case psi:
                numberFormat.setMinimumFractionDigits(2);
                numberFormat.setMaximumFractionDigits(2);
                break;

            default:
                numberFormat.setMinimumFractionDigits(1);
                numberFormat.setMaximumFractionDigits(1);
                break;
        }
        try {
            // Turns any locale's output into a form Float.parseFloat accepts: "1 013,3" from a
            // comma-decimal locale and "1 013.3" from a dot-decimal one both become "1013.3".
            String valueStr = numberFormat.format(hPa).replace(",", ".").replace(" ", "") ;
            hPa = Float.parseFloat(valueStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hPa;
    }

    /**
     * Sets the drawable's alpha to 179 of 255, about 70% opacity; the forecast label backgrounds
     * in applyTheme are drawn through it.
     */
    private Drawable getTintedDrawable(int resourceId) {
        Drawable drawable = getResources().getDrawable(resourceId);
        drawable.setAlpha(179);
        return drawable;
    }

    /**
     * True when either fine or coarse location is granted; dismissHelpDialog closes the help
     * dialog only once this holds.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the history flag from MainActivity's pressure state, and reports false when the
     * fragment has no activity.
     */
    private boolean hasPressureHistory() {
        if (getActivity() == null) return false;
        return ((MainActivity) getActivity()).getPressureState().hasHistory();
    }

    /**
     * Looks up every view, wires the listeners, applies the dim state, shows an initial reading,
     * then applies theme and layout visibility. The lookups must come before updateScaleIcon,
     * refreshDimState and applyTheme, which all touch these fields.
     */
    private void bindViews(View rootView) {
        themeBackground = rootView.findViewById(R.id.theme_background);
        messageLayout = rootView.findViewById(R.id.message_layout);
        messageText = rootView.findViewById(R.id.message_text);
        unitGaugeLabelA = rootView.findViewById(R.id.unit_gauge_a);
        unitGaugeLabelB = rootView.findViewById(R.id.unit_gauge_b);
        progressBar = rootView.findViewById(R.id.progressbar);
        pressureText = rootView.findViewById(R.id.pressure_text);
        themeIcon = rootView.findViewById(R.id.theme_icon);
        changeTextContainer = rootView.findViewById(R.id.changeTextContainer);
        // The change line, change block and change needle start hidden; showPressure and
        // applyCalibration reveal them only once a calibration point and a reading exist.
        changeTextContainer.setVisibility(View.INVISIBLE);
        trendIcon = rootView.findViewById(R.id.trend_icon);
        changeText = rootView.findViewById(R.id.change_text);
        changeView = rootView.findViewById(R.id.change);
        changeView.setVisibility(View.INVISIBLE);
        trendIconChange = rootView.findViewById(R.id.trend_icon_change);
        changeValueText = rootView.findViewById(R.id.change_value);
        dialIcon = rootView.findViewById(R.id.dial);
        needleIcon = rootView.findViewById(R.id.needleIcon);
        needleIconChange = rootView.findViewById(R.id.needleIconChange);
        needleIconChange.setVisibility(View.GONE);
        normalizedIcon = rootView.findViewById(R.id.normalized_icon);
        calibrateButton = rootView.findViewById(R.id.calibrate_button);
        // Passing true makes showCalibrateDialog use the fragment's current pressureValue and
        // ignore the argument.
        calibrateButton.setOnClickListener(v -> showCalibrateDialog(pressureValue, true));
        refreshButton = rootView.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(v -> {
            // Records only when the calculator's station pressure is above -9997.0; the station
            // and sea-level values are passed to recordPressure as read.
            if (PressureCalculator.getInstance().getStationPressure() > -9997.0) {
                recordPressure( (float) PressureCalculator.getInstance().getStationPressure(), (float) PressureCalculator.getInstance().getSeaLevelPressure());
            }
        });

        gaugeContainer = rootView.findViewById(R.id.gauge_container);
        chartControls = rootView.findViewById(R.id.chart_controls);
        moonView = rootView.findViewById(R.id.moon_view);
        noDataOverlay = rootView.findViewById(R.id.no_data_overlay);
        chartTextLeft = rootView.findViewById(R.id.chart_text_left);
        forecastLabelGood = rootView.findViewById(R.id.forecast_label_good);
        forecastLabelFair = rootView.findViewById(R.id.forecast_label_fair);
        forecastLabelPoor = rootView.findViewById(R.id.forecast_label_poor);
        chartTextRight = rootView.findViewById(R.id.chart_text_right);
        fishingBarometer = rootView.findViewById(R.id.fishing_barometer);
        unitText = rootView.findViewById(R.id.pressure_unit);
        dimOverlay = rootView.findViewById(R.id.dim_overlay);
        // Initial dim tint; applyTheme at the end of this method replaces it with the theme
        // colour.
        dialIcon.setColorFilter(getResources().getColor(R.color.dim_text), PorterDuff.Mode.MULTIPLY);
        needleIcon.setColorFilter(getResources().getColor(R.color.dim_text), PorterDuff.Mode.MULTIPLY);
        calibrateButton.setColorFilter(getResources().getColor(R.color.dim_text), PorterDuff.Mode.MULTIPLY);
        refreshButton.setColorFilter(getResources().getColor(R.color.dim_text), PorterDuff.Mode.MULTIPLY);
        helpButton = rootView.findViewById(R.id.help_button);
        helpButton.setOnClickListener(view -> showHelpDialog());
        // One listener instance serves both the click overlay and the unit label;
        // dispatchCalibrateClick and dispatchHelpClick give such listeners access to the private
        // click handlers.
        View.OnClickListener calibrateListener = new HelpIconClickListener(this);
        clickOverlay = rootView.findViewById(R.id.click_overlay);
        clickOverlay.setOnClickListener(calibrateListener);
        unitText.setOnClickListener(calibrateListener);
        // Picks the dial image and unit text size for the current unit and scale before any
        // reading is shown.
        updateScaleIcon();
        View.OnClickListener chartHelpListener = new HelpTextClickListener(this);
        chartControls.setOnClickListener(chartHelpListener);
        chartTextLeft.setOnClickListener(chartHelpListener);
        // Shows the help button on devices without a barometer; a missing or non-MainActivity host
        // only prints a trace.
        try {
            if (!((MainActivity) getActivity()).hasBarometerSensor()) {
                helpButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        // Dims the content when the host reports no pressure available; showPressure undims it as
        // soon as a reading arrives.
        refreshDimState();
        Bundle args = getArguments();
        // A "pressure" argument is shown at once without animation; otherwise the last value saved
        // by savePressureAndRotate positions the needle.
        if (args != null) {
            double pressure = args.getDouble("pressure");
            showPressure(pressure, false);
            Log.d("Barometer", "not null: " + pressure);

        } else {
            // The saved value is in hPa and 0 means none was saved; it is converted to the user
            // unit and rounded before the needle angle is computed.
            float pressurePref = PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("barometer_pressure", 0);
            Log.d("Barometer", "null: " + pressurePref);
            if (pressurePref != 0) {
                savePressureAndRotate(roundPressureForUnit(UnitConverter.hpaToUserUnit(getContext(), pressurePref)), false);
            }
        }
        // applyTheme reads fishingBarometer's visibility, so here it sees the layout's initial
        // state; onResume runs both methods again in the same order.
        applyTheme();
        updateLayoutVisibility();
    }

    /**
     * True while a confirmation message is fading in, holding or fading out; recordPressure does
     * nothing while it is set.
     */
    boolean messageShowing = false;

    /**
     * Reads the normalized flag from MainActivity's pressure state, and reports false when there
     * is no activity.
     */
    private boolean isNormalizedMode() {
        if (getActivity() == null) return false;
        return ((MainActivity) getActivity()).getPressureState().isNormalized();
    }

    /**
     * Reached from outside through dispatchCalibrateClick; opens the pressure dialog.
     */
    private void onCalibrateClick(View v) {
        showPressureDialog();
    }

    /**
     * Switches the host to tab 1; does nothing when the fragment is detached.
     */
    private void onHelpClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.selectTab(1);
        }
    }

    /**
     * Theme "1" gives a white background and shows the theme icon, "2" a black background, and "0"
     * the default background. Any other value leaves the background as it was and keeps the
     * dim_text colour. The chosen colour is then applied to the dial, needle, buttons and texts.
     */
    private void applyTheme() {
        int primaryColor = getResources().getColor(R.color.dim_text);
        String theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("theme_prefs", "0");
        switch (theme) {
            case "1":
                themeBackground.setBackgroundColor(getResources().getColor(R.color.white));
                primaryColor = getResources().getColor(R.color.darkforecast);
                themeIcon.setVisibility(View.VISIBLE);
                // Chart theme and label backgrounds change only while the fishing barometer is not
                // GONE, so a hidden chart keeps its old look until applyTheme runs again while it
                // is shown.
                if (fishingBarometer.getVisibility() != View.GONE) {
                    fishingBarometer.setTheme(0);
                    forecastLabelGood.setBackground(getTintedDrawable(R.drawable.poor_background));
                    forecastLabelFair.setBackground(getTintedDrawable(R.drawable.good_background));
                    forecastLabelPoor.setBackground(getTintedDrawable(R.drawable.great_background));
                }
                break;
            case "2":
                themeBackground.setBackgroundColor(getResources().getColor(R.color.black));
                primaryColor = getResources().getColor(R.color.darkforecast);
                themeIcon.setVisibility(View.GONE);
                if (fishingBarometer.getVisibility() != View.GONE) {
                    fishingBarometer.setTheme(1);
                    forecastLabelGood.setBackground(getTintedDrawable(R.drawable.poor_background_black));
                    forecastLabelFair.setBackground(getTintedDrawable(R.drawable.good_background_black));
                    forecastLabelPoor.setBackground(getTintedDrawable(R.drawable.great_background_black));
                }
                break;
            case "0":
                themeBackground.setBackgroundColor(getResources().getColor(R.color.default_background));
                themeIcon.setVisibility(View.GONE);
                if (fishingBarometer.getVisibility() != View.GONE) {
                    fishingBarometer.setTheme(0);
                    forecastLabelGood.setBackground(getTintedDrawable(R.drawable.poor_background));
                    forecastLabelFair.setBackground(getTintedDrawable(R.drawable.good_background));
                    forecastLabelPoor.setBackground(getTintedDrawable(R.drawable.great_background));
                }
                break;
            default:
                break;

        }
        // MULTIPLY tints the white artwork of the dial, needle and buttons with the theme colour.
        dialIcon.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        needleIcon.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        calibrateButton.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        refreshButton.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ImageViewCompat.setImageTintList(normalizedIcon, ColorStateList.valueOf(primaryColor));
        refreshButton.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        pressureText.setTextColor(primaryColor);
        unitText.setTextColor(primaryColor);
        changeText.setTextColor(primaryColor);
        changeValueText.setTextColor(primaryColor);
        unitGaugeLabelA.setTextColor(primaryColor);
        unitGaugeLabelB.setTextColor(primaryColor);
        // The chart texts are recoloured only when the chart is fully VISIBLE; INVISIBLE or GONE
        // charts keep their previous text colour.
        if (fishingBarometer.getVisibility() == View.VISIBLE) {
            chartTextLeft.setTextColor(primaryColor);
            forecastLabelGood.setTextColor(primaryColor);
            forecastLabelFair.setTextColor(primaryColor);
            forecastLabelPoor.setTextColor(primaryColor);
            chartTextRight.setTextColor(primaryColor);
        }
    }

    /**
     * Fades the reading, dial and change views to 5% opacity and shows the dim overlay while no
     * pressure is available; false restores full opacity.
     */
    private void setContentDimmed(boolean dimmed) {
        progressBar.setAlpha(dimmed ? 0.05f : 1.0f);
        pressureText.setAlpha(dimmed ? 0.05f : 1.0f);
        changeTextContainer.setAlpha(dimmed ? 0.05f : 1.0f);
        changeView.setAlpha(dimmed ? 0.05f : 1.0f);
        dialIcon.setAlpha(dimmed ? 0.05f : 1.0f);
        needleIcon.setAlpha(dimmed ? 0.05f : 1.0f);
        needleIconChange.setAlpha(dimmed ? 0.05f : 1.0f);
        unitText.setAlpha(dimmed ? 0.05f : 1.0f);
        dimOverlay.setVisibility(dimmed ? View.VISIBLE : View.INVISIBLE);
        try {
            // The help button's opacity follows the dim state only on devices without a barometer,
            // where it is shown.
            if (!((MainActivity) getActivity()).hasBarometerSensor()) {
                helpButton.setAlpha(dimmed ? 0.05f : 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Premium or temporary-premium users get the refresh button, the normal gauge height and the
     * chart and moon according to their settings. Everyone else gets the larger gauge with all
     * extras hidden.
     */
    private void updateLayoutVisibility() {
        View view;
        if (DeviceUtils.isPremium(getContext())
                || PressureSettings.isTemporaryPremiumActive(getContext())) {
            refreshButton.setVisibility(View.VISIBLE);
            gaugeContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.gauge_container_height);
            if (PressureSettings.isFishingBarometerEnabled(getContext())) {
                fishingBarometer.setVisibility(View.VISIBLE);
                chartControls.setVisibility(View.VISIBLE);
                chartTextLeft.setVisibility(View.VISIBLE);
            } else {
                fishingBarometer.setVisibility(View.GONE);
                // The chart controls become INVISIBLE rather than GONE, so they keep their space
                // in the layout.
                chartControls.setVisibility(View.INVISIBLE);
                chartTextLeft.setVisibility(View.GONE);
            }
            if (PressureSettings.isMoonPhaseEnabled(getContext())) {
                moonView.setVisibility(View.VISIBLE);
                chartTextRight.setVisibility(View.VISIBLE);
            } else {
                moonView.setVisibility(View.GONE);
                view = chartTextRight;
                view.setVisibility(View.GONE);
            }
        } else {
            // Changing the layout params height takes effect at the next layout pass of the gauge
            // container.
            gaugeContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.gauge_container_height_large);
            refreshButton.setVisibility(View.GONE);
            fishingBarometer.setVisibility(View.GONE);
            chartControls.setVisibility(View.INVISIBLE);
            moonView.setVisibility(View.GONE);
            chartTextRight.setVisibility(View.GONE);
            chartTextLeft.setVisibility(View.GONE);
            view = noDataOverlay;
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * Renders one reading given in hPa: the unit label, the dial, the number, the normalized and
     * help icons, the needle and, once a calibration point exists, the change line. Returns at
     * once if the fragment is not attached, since most steps need its context.
     */
    private void showPressure(double pressureHPa, boolean animate) {
        if (!isAdded()) return;
        // The forecast labels are refreshed from the calculator's sea-level pressure, not from the
        // value passed in.
        refreshForecastLabels();
        String currentLanguage = Locale.getDefault().getLanguage();
        SpannableStringBuilder fontUnit = new SpannableStringBuilder();
        String unitPref = PressureSettings.getPressureUnitLabel(getContext());
        fontUnit.append(unitPref);
        PressureUnit pressureUnit = PressureSettings.getPressureUnit(getContext());
        // mmHg gets a smaller label than the other units, and the small size again when the device
        // language is Russian.
        if (pressureUnit.equals(PressureUnit.mmHg)) {
            unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentLanguage.equalsIgnoreCase("ru") ?
                    getResources().getDimension(R.dimen.body_text_size_small) : getResources().getDimension(R.dimen.body_text_size_medium));
        } else {
            unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.body_text_size_large));
        }
        fontUnit.setSpan(new RobotoBlackTypefaceSpan(getContext()), 0,
                fontUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unitText.setText(fontUnit);
        try {
            // A failure while setting the dial, such as a missing view, only prints a trace so the
            // reading can still be shown.
            updateScaleIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reading, including a negative one, removes the dimming.
        setContentDimmed(false);
        // Truncates toward zero to one decimal: 1013.27 gives (int) 10132.7 = 10132, so 1013.2;
        // -0.35 gives -0.3.
        pressureValue = ((int)(pressureHPa*10))/10f;
        if (progressBar != null && pressureText != null) {
            // The first reading hides the progress bar and shows the text; after this block
            // calibrated is always true, so the next check always passes.
            if (!calibrated) {
                calibrated = true;
                progressBar.setVisibility(View.GONE);
                pressureText.setVisibility(View.VISIBLE);
            }
            if (calibrated) {
                if (pressureValue >= 0.0f) {
                    Log.d("Barometer", "SET PRESSURE: " + UnitConverter.hpaToUserUnit(getContext(), pressureValue));
                    SpannableStringBuilder pressureStringBuilder = PressureFormatter.formatPressure(getContext(), UnitConverter.hpaToUserUnit(getContext(), pressureValue));
                    SpannableStringBuilder fontPressure = new SpannableStringBuilder();
                    fontPressure.append(pressureStringBuilder);
                    fontPressure.setSpan(new RobotoBoldTypefaceSpan(getContext()), 0,
                            pressureStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The last two characters of the formatted number are drawn at half size; if
                    // the formatter returned "1013.2", that would be ".2".
                    fontPressure.setSpan(new RelativeSizeSpan(0.5f), pressureStringBuilder.length() - 2,
                            pressureStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pressureText.setText(fontPressure);
                    // With the normalized preference on, or with no history, the normalized icon
                    // follows whether history exists. For a positive reading the help button then
                    // hides only when history exists and normalized mode is active. With the
                    // preference off and history present, both are hidden.
                    if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pressure_normalized", false) || !hasPressureHistory()) {
                        normalizedIcon.setVisibility(hasPressureHistory() ? View.VISIBLE : View.GONE);
                        if (pressureHPa > 0) {
                            helpButton.setVisibility((hasPressureHistory() && isNormalizedMode()) ? View.GONE : View.VISIBLE);
                        }
                    } else {
                        normalizedIcon.setVisibility(View.GONE);
                        helpButton.setVisibility(View.GONE);

                    } 
                    // The needle is set from the value converted to the user unit and rounded,
                    // because pressureToAngle's ranges are per unit.
                    savePressureAndRotate(roundPressureForUnit(UnitConverter.hpaToUserUnit(getContext(), pressureValue)), animate);
                    
                } else if (pressureValue < 0.0f) {
                    calibrated = false;
                    helpButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    pressureText.setVisibility(View.GONE);
                    changeTextContainer.setVisibility(View.INVISIBLE);
                    changeView.setVisibility(View.GONE);
                    normalizedIcon.setVisibility(View.GONE);
                }
                // The change line is redrawn only when the preference allows it, a calibration
                // point has been applied, and the text is not "-".
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_pressure_change", true)) {
                    if (changePending) {
                        if (!pressureText.getText().toString().equals("-")) {
                            String fontSizePref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("font_size_prefs", "0");
                            boolean mediumFont = fontSizePref.equals("1");
                            View viewToShow = changeTextContainer;
                            // Font size preference "1" uses the separate change block; every other
                            // value uses the inline change line, and the unused one is hidden.
                            if (mediumFont) {
                                changeTextContainer.setVisibility(View.GONE);
                                viewToShow = changeView;
                            } else {
                                changeView.setVisibility(View.GONE);
                            }
                            viewToShow.setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).loadCalibration();
                            long oldPressureTime = ((MainActivity) getActivity()).getCalibrationTime();
                            // For example, reading 1013.2 and calibration 1009.8 give 3.4, an up
                            // arrow, and 3.4 hPa converted to the user unit in the text.
                            float difference = pressureValue - ((MainActivity) getActivity()).getCalibratedPressure();
                            updateTrendIcon(difference);
                            // Differences of 500 or more are hidden; with no calibration stored
                            // (0) the difference is the full reading, about 1013, and falls into
                            // this branch.
                            if (Math.abs(difference) < 500) {
                                changeText.setText(buildPressureText(UnitConverter.hpaToUserUnit(getContext(), difference), oldPressureTime));
                                changeValueText.setText(buildPressureText(UnitConverter.hpaToUserUnit(getContext(), difference), oldPressureTime));
                            } else {
                                changeTextContainer.setVisibility(View.INVISIBLE);
                                changeView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // A calibration below 1.0 counts as none, so both change views and the change
                // needle are hidden whatever happened above.
                if (((MainActivity)getActivity()).getCalibratedPressure() < _minValidPressure) {
                    changeTextContainer.setVisibility(View.INVISIBLE);
                    changeView.setVisibility(View.GONE);
                    needleIconChange.clearAnimation();
                    needleIconChange.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the info dialog with type 6 when there is pressure history and type 4 otherwise; the
     * instance is kept so dismissHelpDialog can close it.
     */
    private void showHelpDialog() {
        Bundle arguments = new Bundle();
        arguments.putInt("type", hasPressureHistory() ? 6 : 4);
        helpDialog = new InfoDialogFragment();
        helpDialog.setArguments(arguments);
        helpDialog.show(getActivity().getSupportFragmentManager(), "HelpDialog");
    }


    /**
     * Opens the pressure dialog only when the calculator is enabled; failures while showing it are
     * printed.
     */
    private void showPressureDialog() {
        if (PressureCalculator.getInstance().isEnabled()) {
            try {
                PressureDialogFragment newFragment = new PressureDialogFragment();
                newFragment.setDismissListener(new DismissListener() {
                    @Override
                    public void onDismiss() {
                        // After the dialog closes, stored calibration is reloaded so the change
                        // needle and text match whatever the dialog saved.
                        checkForCalibration();
                    }
                });
                if (getFragmentManager() != null) {
                    newFragment.show(getFragmentManager(), "PressureDialog");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the message with a 1 s fade-in, a 2 s hold and a 1 s fade-out, about 4 s in all;
     * messageShowing stays true for that time.
     */
    private void showMessage(final String message) {
        if (messageLayout != null) {
            messageShowing = true;
            messageText.setText(message);
            messageLayout.bringToFront();
            messageLayout.requestLayout();
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            anim.setRepeatCount(0);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    messageLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A no-argument Handler posts to the looper of the calling thread, here the UI
                    // thread where the fade-in ended.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // If the fragment was detached during the 2 s wait, the fade-out is
                            // skipped, since getActivity() would return null.
                            if (!isAdded()) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
                                    out.setDuration(1000);
                                    out.setRepeatCount(0);
                                    out.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) { }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) { }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The layout goes GONE only after the fade-out
                                            // finishes, and only then does messageShowing allow
                                            // another recording.
                                            messageLayout.setVisibility(View.GONE);
                                            messageLayout.clearAnimation();
                                            messageShowing = false;
                                        }
                                    });
                                    messageLayout.startAnimation(out);
                                }
                            });
                        }
                    }, 2000);
                }
            });
            messageLayout.startAnimation(anim);
        }
    }

    /**
     * Saves the reading, given in the user unit, back to preferences in hPa, then turns the needle
     * to its angle. With animate the turn starts after 1 s and lasts 750 ms; without it the needle
     * jumps at once.
     */
    private void savePressureAndRotate(final float pressure, final boolean animate) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // commit writes synchronously, so the value is on disk before the needle moves; bindViews
        // reads it back on the next creation.
        prefs.edit().putFloat("barometer_pressure", UnitConverter.userUnitToHpa(getContext(), pressure)).commit();
        if (animate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        needleIcon.clearAnimation();
                        float currentAngle = pressureToAngle(pressure);
                        RotateAnimation animation = new RotateAnimation(needleAngle, currentAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // Inside this delayed branch animate is always true, so the duration is
                        // always 750 ms here.
                        animation.setDuration(animate ? 750 : 0);
                        animation.setFillAfter(true);
                        needleIcon.startAnimation(animation);
                        // The stored angle becomes the next animation's start, so a reading that
                        // arrives during the 1 s delay still starts from the last target.
                        needleAngle = currentAngle;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } else {
            // A zero-length animation with setFillAfter is how the needle is placed without
            // visible motion.
            needleIcon.clearAnimation();
            float currentAngle = pressureToAngle(pressure);
            RotateAnimation animation = new RotateAnimation(needleAngle, currentAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(animate ? 750 : 0);
            animation.setFillAfter(true);
            needleIcon.startAnimation(animation);
            needleAngle = currentAngle;
        }
    }

    /**
     * Shows an up arrow for a positive difference and a down arrow for a negative one, on both
     * change views, unless the difference is within ±_zeroThreshold.
     */
    private void updateTrendIcon(float difference) {
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_pressure_change", true)) {
            // For example, 0.03 hides both arrows, while -0.2 shows down arrows.
            if (difference < _zeroThreshold && difference > -_zeroThreshold) {
                trendIcon.setVisibility(View.GONE);
                trendIconChange.setVisibility(View.GONE);
            } else {
                trendIcon.setVisibility(View.VISIBLE);
                trendIconChange.setVisibility(View.VISIBLE);
                if (difference > 0) {
                    trendIcon.setImageResource(R.drawable.arrow_up);
                } else {
                    trendIcon.setImageResource(R.drawable.arrow_down);
                }
                if (difference > 0) {
                    trendIconChange.setImageResource(R.drawable.arrow_up);
                } else {
                    trendIconChange.setImageResource(R.drawable.arrow_down);
                }
            }
        }
    }

    /**
     * Maps a pressure in the user unit to a needle angle in degrees: (pressure - fromValue) *
     * ratio, where fromValue is the value at the dial's top and ratio the degrees per unit. The
     * bigger_scale preference halves the ratio and lowers fromValue to cover a wider range.
     */
    private float pressureToAngle(float pressure) {
        boolean biggerScale = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false);
        float fromValue;
        float ratio;
        PressureUnit unit = PressureSettings.getPressureUnit(getContext());
        switch (unit) {
            case inHg:
                ratio = biggerScale ? 28.8f : 57.6f;
                fromValue = biggerScale ? 27.0f : 29.5f;
                break;
            case mmHg:
                ratio = biggerScale ? 1.2f : 2.4f;
                fromValue = biggerScale ? 690 : 750.0f;
                break;
            case kPa:
                ratio = biggerScale ? 9.0f : 18.0f;
                fromValue = biggerScale ? 92.0f : 100.0f;
                break;
            case psi:
                ratio = biggerScale ? 57.6f : 96.0f;
                fromValue = biggerScale ? 13.5f : 14.5f;
                break;
            default:
                // hPa, mbar and any unit not listed above use these values.
                ratio = biggerScale ? 0.9f : 1.8f;
                fromValue = biggerScale ? 920.0f : 1000;
                break;
        }
        // For example, 1013.2 hPa gives (1013.2 - 1000) * 1.8 = 23.76 degrees, or (1013.2 - 920) *
        // 0.9 = 83.88 with bigger_scale; 760 mmHg gives (760 - 750) * 2.4 = 24.
        float value = (pressure - fromValue) * ratio;
        // The needle stops at ±150 degrees, so 1100 hPa (180 degrees) is drawn at 150.
        if (Math.abs(value) > 150) {
            if (value > 0) {
                value = 150;
            } else {
                value = -150;
            }
        }
        // Each angle calculation also refreshes the fishing chart, so moving either needle keeps
        // the chart in step with the calculator.
        updateBarometerView();
        return value;
    }

    /**
     * Selects the dial image for the unit and scale, and the unit label size to match
     * showPressure's sizes. A unit not listed leaves both as they were.
     */
    private void updateScaleIcon() {
        boolean biggerScale = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false);
        PressureUnit unit = PressureSettings.getPressureUnit(getContext());
        switch (unit) {
            case inHg:
                dialIcon.setImageResource(biggerScale ? R.drawable.dial_inhg_1 : R.drawable.dial_inhg_0);
                unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.body_text_size_large));
                break;
            case mmHg:
                dialIcon.setImageResource(biggerScale ? R.drawable.dial_mmhg_1 : R.drawable.dial_mmhg_0);
                unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Locale.getDefault().getLanguage().equalsIgnoreCase("ru") ?
                        getResources().getDimension(R.dimen.body_text_size_small) : getResources().getDimension(R.dimen.body_text_size_medium));
                break;
            case mbar:
            case hPa:
                dialIcon.setImageResource(biggerScale ? R.drawable.dial_hpa_1 : R.drawable.dial_hpa_0);
                unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.body_text_size_large));
                break;
            case psi:
                dialIcon.setImageResource(biggerScale ? R.drawable.dial_psi_1 : R.drawable.dial_psi_0);
                unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.body_text_size_large));
                break;
            case kPa:
                dialIcon.setImageResource(biggerScale ? R.drawable.dial_kpa_1 : R.drawable.dial_kpa_0);
                unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.body_text_size_large));
                break;
        }
        // The chart is refreshed here too, because a unit or scale change alters its scale as
        // well.
        updateBarometerView();
    }

    /**
     * Shows a stored calibration point: sets the change needle from calibratedPressure (user
     * unit), marks changePending and redraws the change line from the current reading. Does
     * nothing when the change preference is off.
     */
    private void applyCalibration(float calibratedPressure, long calibrationTime) {
        Log.d("Barometer", "CALIBRATED PRESSURE: " + calibratedPressure);
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_pressure_change", true)) {
            ((MainActivity) getActivity()).loadCalibration();
            ((MainActivity) getActivity()).setCalibrationTime(calibrationTime);
            // updateChangeNeedle ignores 0, so a missing calibration leaves the change needle
            // where it was.
            updateChangeNeedle(calibratedPressure);
            // From here on, every showPressure call recomputes the change line as new readings
            // arrive.
            changePending = true;
            if (!pressureText.getText().toString().equals("-")) {
                String fontSizePref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("font_size_prefs", "0");
                boolean mediumFont = fontSizePref.equals("1");
                View viewToShow = changeTextContainer;
                if (mediumFont) {
                    changeTextContainer.setVisibility(View.GONE);
                    viewToShow = changeView;
                } else {
                    changeView.setVisibility(View.GONE);
                }
                viewToShow.setVisibility(View.VISIBLE);
                float difference = pressureValue - ((MainActivity)getActivity()).getCalibratedPressure();
                long oldPressureTime = ((MainActivity)getActivity()).getCalibrationTime();
                updateTrendIcon(difference);
                // Same 500 limit as in showPressure: larger differences hide the change views.
                if (Math.abs(difference) < 500) {
                    changeText.setText(buildPressureText(UnitConverter.hpaToUserUnit(getContext(), difference), oldPressureTime));
                    changeValueText.setText(buildPressureText(UnitConverter.hpaToUserUnit(getContext(), difference), oldPressureTime));
                } else {
                    changeTextContainer.setVisibility(View.INVISIBLE);
                    changeView.setVisibility(View.GONE);
                }
            }
            // Unlike showPressure, a valid calibration here also makes the change needle visible.
            if (((MainActivity)getActivity()).getCalibratedPressure() < _minValidPressure) {
                changeTextContainer.setVisibility(View.INVISIBLE);
                changeView.setVisibility(View.GONE);
                needleIconChange.clearAnimation();
                needleIconChange.setVisibility(View.GONE);
            } else {
                needleIconChange.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets the three forecast labels to their plain centred text, then prefixes the one matching
     * the sea-level zone with a marker. Zones other than 1 to 3 mark none. Skipped while sea level
     * is 1 or less or the chart is GONE.
     */
    private void refreshForecastLabels() {
        float seaLevel = (float) PressureCalculator.getInstance().getSeaLevelPressure();
        if (seaLevel > 1 && fishingBarometer.getVisibility() != View.GONE) {
            int pressureZone = fishingBarometer.getPressureZone(seaLevel);
            forecastLabelPoor.setText("POOR");
            forecastLabelPoor.setGravity(Gravity.CENTER);
            forecastLabelFair.setText("GOOD");
            forecastLabelFair.setGravity(Gravity.CENTER);
            forecastLabelGood.setText("GREAT");
            forecastLabelGood.setGravity(Gravity.CENTER);
            switch (pressureZone) {
                case 1:
                    forecastLabelPoor.setText("\u25b6 POOR    ");
                    break;
                case 2:
                    forecastLabelFair.setText("\u25b6 GOOD    ");
                    break;
                case 3:
                    forecastLabelGood.setText("\u25b6 GREAT    ");
                    break;
            }
        }
    }

    /**
     * Reapplies the last stored location to the moon view; used from onResume, where
     * updateMoonLocation's five-minute limit would block a repeat.
     */
    private void refreshMoonView() {
        if (moonView != null && isAdded() && getContext() != null
                && PressureSettings.isRealMoonPhaseEnabled(getContext())) {
            moonView.setLocation(lastLatitude, lastLongitude);
        }
    }

    /**
     * Static entry points through which code outside the class can call the private click
     * handlers.
     */
    public static void dispatchCalibrateClick(PressureFragment fragment, View v) {
        fragment.onCalibrateClick(v);
    }

    public static void dispatchHelpClick(PressureFragment fragment, View v) {
        fragment.onHelpClick(v);
    }

    /**
     * Asks for confirmation, then stores the reading as the calibration point. isCurrentText picks
     * the fragment's own pressureValue over the argument, and a pressure of 0 opens no dialog.
     */
    public void showCalibrateDialog(float pressureValue, boolean isCurrentText) {
        if (!isAdded()) return;
        final float pressure = isCurrentText ? this.pressureValue : pressureValue;
        Log.d("Barometer", "CALIBRATE 2: " + pressure);
        if (pressure == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ViewColorUtils.getThemeResId(getActivity()));
        builder.setTitle(getStringOrEmpty(R.string.dialog_title_calibrate))
                .setMessage(getStringOrEmpty(R.string.dialog_message_calibrate))
                .setPositiveButton(getStringOrEmpty(R.string.calibrate_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog can outlive the fragment, so the click does nothing once the
                        // fragment is detached or its views are gone.
                        if (!isAdded() || getContext() == null || needleIconChange == null) return;
                        long time = System.currentTimeMillis();
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        // Normalized and raw readings keep separate calibration keys, chosen by
                        // the same preference that showPressure checks.
                        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pressure_normalized", false)) {
                            editor.putFloat("calibrated_pressure_normalized", roundPressureForUnit(pressure));
                            editor.putLong("calibrated_time_normalized", time);
                        } else {
                            editor.putFloat("calibrated_pressure", roundPressureForUnit(pressure));
                            editor.putLong("calibrated_time", time);
                        }
                        // commit writes synchronously, so a loadCalibration call on MainActivity
                        // right after sees the new values.
                        editor.commit();
                        ((MainActivity)getActivity()).setCalibratedPressure(pressure);
                        // The hPa value is converted to the user unit and rounded for the change
                        // needle, whose angle uses per-unit ranges.
                        applyCalibration(roundPressureForUnit(UnitConverter.hpaToUserUnit(getContext(), pressure)), time);
                    }
                })
                .setNegativeButton(getStringOrEmpty(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                })
                .show();
    }

    /**
     * Reloads the calibration point from the host and, when it is positive, applies it; a value
     * below 1.0 then hides the change views and needle. Runs from onActivityCreated, onResume and
     * after the pressure dialog closes.
     */
    public void checkForCalibration() {
        Log.d("Barometer", "CHECK FOR CALIBRATION");
        if (!isAdded()) return;
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;
        Log.d("Barometer", "CHECK FOR CALIBRATION OLD: " + mainActivity.getCalibratedPressure());
        mainActivity.loadCalibration();
        float calibratedPressure = mainActivity.getCalibratedPressure();
        long calibrationTime = mainActivity.getCalibrationTime();
        Log.d("Barometer", "CHECK FOR CALIBRATION: " + calibratedPressure);
        if (calibratedPressure > 0) {
            mainActivity.setCalibratedPressure(calibratedPressure);
            applyCalibration(roundPressureForUnit(UnitConverter.hpaToUserUnit(getContext(), calibratedPressure)), calibrationTime);
        }
        if (mainActivity.getCalibratedPressure() < _minValidPressure) {
            changeTextContainer.setVisibility(View.INVISIBLE);
            changeView.setVisibility(View.GONE);
            needleIconChange.clearAnimation();
            needleIconChange.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" when the fragment is detached, where getContext() would be null.
     */
    public String getStringOrEmpty(int resId) {
        return isAdded() ? getContext().getString(resId) : "";
    }

    /**
     * From API 24 the first locale of the configuration's list is used; older versions read the
     * single locale field.
     */
    public Locale getCurrentLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        }
        return getResources().getConfiguration().locale;
    }

    /**
     * Formats a time in milliseconds as a date, a space and the locale's medium time. The date
     * layout follows the "date_format_prefs" preference.
     */
    public String formatDateTime(long date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Day and month are zero-padded to two digits; Calendar.MONTH counts from 0, hence the +1.
        // Day 5 of month 3 gives "05" and "03".
        String day = calendar.get(Calendar.DAY_OF_MONTH) > 9 ?
                calendar.get(Calendar.DAY_OF_MONTH) + "" : "0" + calendar.get(Calendar.DAY_OF_MONTH);
        String month = calendar.get(Calendar.MONTH)+1 > 9 ?
                (calendar.get(Calendar.MONTH)+1) + "" : "0" + (calendar.get(Calendar.MONTH)+1);
        String year = calendar.get(Calendar.YEAR)+"";

        StringBuilder datePart = new StringBuilder();
        String dateSeparator = ".";
        // Falls back to "." when the separator cannot be found in the locale's date.
        try {
            dateSeparator = getDateSeparator();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String localFormattedDate = DateFormat.getDateInstance(DateFormat.SHORT, getCurrentLocale()).format(new Date(date));
        // "0" and any unknown value use the locale's short date. "1" orders month-day-year, "2"
        // day-month-year and "3" year-month-day, all joined by the locale's separator.
        switch (androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getString("date_format_prefs", "0")) {
            case "0":
            default:
                datePart.append(localFormattedDate);
                break;
            case "1":
                datePart.append(month);
                datePart.append(dateSeparator);
                datePart.append(day);
                datePart.append(dateSeparator);
                datePart.append(year);
                break;
            case "2":
                datePart.append(day);
                datePart.append(dateSeparator);
                datePart.append(month);
                datePart.append(dateSeparator);
                datePart.append(year);
                break;
            case "3":
                datePart.append(year);
                datePart.append(dateSeparator);
                datePart.append(month);
                datePart.append(dateSeparator);
                datePart.append(day);
                break;
        }
        String timePart = DateFormat.getTimeInstance(DateFormat.MEDIUM, getCurrentLocale()).format(new Date(date));

        return datePart.toString()  + " " + timePart;
    }

    /**
     * Formats today's date in the locale's short style, removes every digit and keeps the first
     * remaining character; a d/m/yy layout leaves "//" and returns "/".
     */
    public String getDateSeparator() {
        String currentDate = DateFormat.getDateInstance(DateFormat.SHORT, getCurrentLocale()).format(new Date());
        currentDate = currentDate.replaceAll("[0-9]", "");
        // If only digits were present, the empty string makes substring throw; formatDateTime
        // catches that and uses ".".
        return currentDate.substring(0, 1);
    }

    /**
     * Closes the help dialog only after location permission is granted, then refreshes the options
     * menu.
     */
    public void dismissHelpDialog() {
        if (helpDialog != null && hasLocationPermission()) {
            helpDialog.dismiss();
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Throttled to at most one location update every five minutes, per instance of this fragment,
     * so a new one takes the first location it gets.
     */
    public void updateMoonLocation(double latitude, double longitude) {
        if (moonView != null && isAdded() && getContext() != null
                && PressureSettings.isRealMoonPhaseEnabled(getContext())
                && System.currentTimeMillis() - lastUpdateTime > UPDATE_DELAY) {
            // The time is stamped before setting the location, and the pair is kept so
            // refreshMoonView can reapply it on resume.
            lastUpdateTime = System.currentTimeMillis();
            lastLatitude = latitude;
            lastLongitude = longitude;
            moonView.setLocation(latitude, longitude);
        }
    }

    /**
     * Positions the change needle for a calibration pressure in the user unit with a zero-length
     * rotation; 0 and a disabled change preference leave it untouched.
     */
    public void updateChangeNeedle(float pressure) {
        if (pressure != 0 && getContext() != null
                && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_pressure_change", true)) {
            needleIconChange.clearAnimation();
            float currentAngle = pressureToAngle(pressure);
            RotateAnimation animation = new RotateAnimation(needleAngleChange, currentAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(0);
            animation.setFillAfter(true);
            needleIconChange.startAnimation(animation);
            needleAngleChange = currentAngle;
        }
    }

    /**
     * Saves the current station and sea-level readings, each plus the calibration offset, to the
     * history database, then shows a dated confirmation. Calls while a message is showing are
     * ignored.
     */
    public void recordPressure(final float rawPressure, final float seaPressure) {
        if (messageShowing) return;
        // Clears messageShowing after 7 s, so a message that never finishes fading cannot block
        // recording for longer than that.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageShowing = false;
            }
        }, 7000);
        // The database insert runs on a background thread. The confirmation is then posted back to
        // the UI thread, and only if the fragment is still attached.
        // The application context is taken now: the fragment may be detached when the task runs.
        final Context appContext = getContext().getApplicationContext();
        // A fresh single-thread executor per call; shutdown below lets the one task finish and
        // then ends its thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The offset from "calibration_preference" (0 if unset) is added to both values
                // before insertion.
                float calibrationPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(appContext).getFloat("calibration_preference", 0);
                BaroDB.getInstance(appContext).pressureDao().insert(new PressureReading(rawPressure + calibrationPref, seaPressure + calibrationPref, System.currentTimeMillis())).longValue();

                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(getString(R.string.history_record_message) + " " +
                                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, getCurrentLocale()).format(new Date(System.currentTimeMillis())));
                    }
                });
            }
        });
        executorService.shutdown();
    }

    /**
     * Feeds the fishing chart from the calculator's station and sea-level pressures, for premium
     * or temporary-premium users with the chart enabled. A missing sea-level value shows the
     * no-data overlay instead, unless the chart is in normalized mode or the device has no
     * barometer.
     */
    public void updateBarometerView() {
        float pressure = (float) PressureCalculator.getInstance().getStationPressure();
        float pressure_SL = (float) PressureCalculator.getInstance().getSeaLevelPressure();
        if (PressureSettings.isFishingBarometerEnabled(getContext()) && isAdded() && fishingBarometer != null
                && (DeviceUtils.isPremium(getContext()) || PressureSettings.isTemporaryPremiumActive(getContext()))) {
            // Normalized mode, a missing host, or a device without a barometer all count as chart
            // mode, where the chart is always drawn.
            boolean showChart = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pressure_normalized", false) ||
                    (getActivity() == null || !((MainActivity)getActivity()).hasBarometerSensor());
            boolean isFahrenheit = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false);
            if (!showChart && pressure_SL < _minValidPressure) {
                fishingBarometer.setVisibility(View.INVISIBLE);
                noDataOverlay.setVisibility(View.VISIBLE);
            } else {
                fishingBarometer.setVisibility(View.VISIBLE);
                noDataOverlay.setVisibility(View.INVISIBLE);
                // The offset is sea level minus station, e.g. 1013 - 980 = 33; it is 0 in chart
                // mode or when either value is below 1.0.
                float difference = showChart || pressure < _minValidPressure || pressure_SL < _minValidPressure ? 0f : pressure_SL - pressure;
                // The unit, the bigger_scale preference and the offset together set the chart's
                // scale.
                fishingBarometer.setUnit(PressureSettings.getPressureUnit(getContext()), isFahrenheit, difference);
            }
            refreshForecastLabels();
        }
    }

    /**
     * Entry point for new readings; these are animated, unlike the initial one shown from
     * bindViews.
     */
    public void onPressureUpdate(double pressure) {
        Log.d("Barometer", "UPDATE PRESSURE");
        showPressure(pressure, true);
    }

    /**
     * Dims the content whenever the host reports that pressure is unavailable; it needs a
     * MainActivity host and bound views.
     */
    public void refreshDimState() {
        boolean dimmed =  !((MainActivity)getActivity()).isPressureAvailable();
        setContentDimmed(dimmed);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view is built, so calibration can already move the change needle.
        checkForCalibration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews needs the inflated tree, and the same root is returned to the framework.
        rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_pressure, container, false);
        bindViews(rootLayout);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDimState();
        // With the change preference off, the arrows, change views, calibrate button and change
        // needle are all hidden; otherwise the button returns and calibration is reloaded.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_pressure_change", true)) {
            trendIcon.setVisibility(View.GONE);
            changeTextContainer.setVisibility(View.INVISIBLE);
            changeView.setVisibility(View.INVISIBLE);
            calibrateButton.setVisibility(View.GONE);
            needleIconChange.clearAnimation();
            needleIconChange.setVisibility(View.GONE);
        } else {
            calibrateButton.setVisibility(View.VISIBLE);
            checkForCalibration();
        }
        // Theme and layout are reapplied on every resume, so preference changes made elsewhere
        // show up on return.
        applyTheme();
        updateLayoutVisibility();
        refreshMoonView();
        if (moonView != null && PressureSettings.isRealMoonPhaseEnabled(getContext())) {
            moonView.invalidate();
        }
    }

    /**
     * On becoming visible the dial is refreshed for the current unit and scale; this can be called
     * before the views are bound, so a failure only prints a trace.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            try {
                updateScaleIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
