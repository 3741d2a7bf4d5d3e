/*
 * Shows a dialog that switches the displayed pressure between the sea-level (normalized) and
 * station readings and stores the choice in the "pressure_normalized" preference. onCreateDialog
 * binds the views to fields, registers this fragment as the PressureCalculator listener and
 * simulates a click on the saved option, which applies the highlight, rewrites the preference and
 * shows a value. Later readings arrive through onSeaLevelPressure and onStationPressure and reach
 * showPressureValue only when they match the saved mode. onDestroy unregisters the listener, and
 * the view fields are valid only after onCreateDialog has run.
 */
package app.dialog;

import app.listener.DismissListener;
import app.listener.ElevationCallback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.config.DeviceUtils;
import app.pressure.PressureCalculator;
import app.pressure.PressureFormatter;
import app.pressure.PressureSettings;
import app.pressure.RobotoBoldTypefaceSpan;
import app.pressure.UnitConverter;
import app.pressure.ViewColorUtils;
import app.units.model.PressureUnit;

/**
 * Dialog that chooses the pressure mode (station / pressure reduced to 0 m).
 */
public class PressureDialogFragment extends DialogFragment
        implements View.OnClickListener, ElevationCallback {

    private ProgressBar progressBar;
    private ImageView normalizedIcon;
    private Button normalizedButton;
    private Button absoluteButton;
    private TextView infoText;
    private TextView valueText;
    private View normalizedOption;


    private void showPressureValue(double pressure) {
        // Truncates to one decimal place rather than rounding: 1013.27 gives (int) 10132.7 =
        // 10132, then 1013.2.
        pressure = (int) (pressure * 10) / 10f;
        if (getContext() != null){
            // Zero or negative values hide the number and the icon and show the progress bar
            // instead.
            if ((pressure <= 0)){
                valueText.setVisibility(View.GONE);
                normalizedIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }else{
                valueText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The value is converted with UnitConverter.hpaToUserUnit before formatting, so
                // callers pass the raw calculator value.
                double pressureConv = UnitConverter.hpaToUserUnit(getContext(), pressure);
                valueText.setText(formatPressure(pressureConv));
                // The normalized icon follows the saved mode, not which callback delivered the
                // value.
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pressure_normalized", false)){
                    normalizedIcon.setVisibility(View.VISIBLE);
                }else{
                    normalizedIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    private DismissListener dismissListener;

    // -------------------------------------------------------------------------
    // Helpers for the HTML texts

    private Spanned buildInfoText() {
        // The opening <b> tag is part of bold, so each label reads "<b>" + value + mode name +
        // "</b>", followed by that mode's explanation, with two line breaks between the
        // paragraphs.
        String bold = "<b>" + getString(R.string.value);
        String normalized = getString(R.string.pressure_normalized);
        String absolute = getString(R.string.pressure_absolute);

        String htmlSnippet = bold + normalized + "</b>"
            + getString(R.string.pressure_normalized_info)
            + "<br/><br/>"
            + bold + absolute + "</b>"
            + getString(R.string.pressure_absolute_info);

        return fromHtmlCompat(htmlSnippet);
    }

    /**
     * Formats the pressure value with its unit.
     */
    private SpannableStringBuilder formatPressure(double valueToFormat) {
        // The formatted number plus a trailing space is set in Roboto bold; the unit label
        // appended afterwards lies outside that span.
        SpannableStringBuilder sb = PressureFormatter.formatPressure(getContext(), valueToFormat);
        sb.append(" ");
        int indexToSpace = sb.toString().length();
        RobotoBoldTypefaceSpan boldTypefaceSpan = new RobotoBoldTypefaceSpan(getContext());
        sb.setSpan(boldTypefaceSpan, 0, indexToSpace, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(PressureSettings.getPressureUnitLabel(getContext()));
        PressureUnit preferredUnit = PressureSettings.getPressureUnit(getContext());
        int indexIntoUnit;
        if (preferredUnit == PressureUnit.inHg
                || preferredUnit == PressureUnit.psi
                || preferredUnit == PressureUnit.kPa) {
            // The half-size span starts 3 characters before the end of "number + space" for inHg,
            // psi and kPa and 2 otherwise, shrinking the last digits, the space and the unit; e.g.
            // "29.92 inHg" has indexToSpace 6 and the span starts at 3 ("92 inHg"), while "1013.2
            // hPa" has 7 and starts at 5 ("2 hPa").
            indexIntoUnit = indexToSpace - 3;
        } else {
            indexIntoUnit = indexToSpace - 2;
        }
        sb.setSpan(new RelativeSizeSpan(0.5f), indexIntoUnit, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private static Spanned fromHtmlCompat(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return HtmlUtils.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    @Override
    public void onSeaLevelPressure(double pressureValue) {
        // onSeaLevelPressure only updates the display in normalized mode and onStationPressure only in absolute mode.
        // A reading that arrives in the other mode is ignored.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pressure_normalized", false)) {
            showPressureValue(pressureValue);
        }
    }

    @Override
    public void onStationPressure(double pressureValue) {
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pressure_normalized", false)) {
            showPressureValue(pressureValue);
        }
    }

    @Override
    public void onClick(View v) {
        // Selecting normalized restyles both options, saves true, then shows the sea-level value.
        if (v.getId() == R.id.normalized_option){
            normalizedOption.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.frame_background_b));
            normalizedIcon.setVisibility(View.VISIBLE);
            normalizedButton.setTextColor(ContextCompat.getColor(v.getContext(), R.color.yellow));
            absoluteButton.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.frame_background_normal_b));
            absoluteButton.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black_transparent));
            // The flag must be saved before the value is shown, because showPressureValue reads it
            // to decide whether to show the icon.
            PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().putBoolean("pressure_normalized", true).commit();
            double seaLevelPressure = PressureCalculator.getInstance().getSeaLevelPressure();
            // When the calculator returns -9999.0, a value is derived from station pressure:
            // reduceToSeaLevel when both altitude and temperature differ from -9999.0, otherwise
            // adjustToAltitude with 1013.25 and 20.0.
            if (seaLevelPressure == -9999.0){
                double deviceTemperature = PressureCalculator.getInstance().getTemperature();
                double altitude = PressureCalculator.getInstance().getAltitude();
                if ((altitude != -9999.0) && (deviceTemperature != -9999.0)){
                    seaLevelPressure = PressureCalculator.getInstance().reduceToSeaLevel(PressureCalculator.getInstance().getStationPressure(), altitude, deviceTemperature);
                }else{
                    seaLevelPressure = PressureCalculator.getInstance().adjustToAltitude(PressureCalculator.getInstance().getStationPressure(), 1013.25, 20.0);
                }
            }
            showPressureValue(seaLevelPressure);
        }else if (v.getId() == R.id.absolute_option){
            // Selecting absolute uses the left and right frame variants, hides the icon, saves
            // false and shows the station reading.
            normalizedOption.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.frame_background_b_left));
            normalizedIcon.setVisibility(View.GONE);
            normalizedButton.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black_transparent));
            absoluteButton.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.frame_background_normal_b_right));
            absoluteButton.setTextColor(ContextCompat.getColor(v.getContext(), R.color.yellow));
            PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().putBoolean("pressure_normalized", false).commit();
            showPressureValue(PressureCalculator.getInstance().getStationPressure());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ViewColorUtils.getThemeResId(getActivity()));
        View dialogCustom = getActivity().getLayoutInflater()
                .inflate(R.layout.pressure_select, null);
        normalizedOption = dialogCustom.findViewById(R.id.normalized_option);
        normalizedIcon = dialogCustom.findViewById(R.id.normalized_icon);
        normalizedButton = dialogCustom.findViewById(R.id.normalized_TV);
        absoluteButton = dialogCustom.findViewById(R.id.absolute_option);
        infoText = dialogCustom.findViewById(R.id.pressure_infoTV);
        valueText = dialogCustom.findViewById(R.id.value_pressureTV);
        progressBar = dialogCustom.findViewById(R.id.progressBar);

        infoText.setText(buildInfoText());
        normalizedButton.setText(getString(R.string.pressure_normalized_button));
        absoluteButton.setText(getString(R.string.pressure_absolute_button));

        // The icon and label do not take clicks themselves; only normalizedOption and
        // absoluteButton get this fragment as click listener.
        normalizedIcon.setClickable(false);
        normalizedButton.setClickable(false);

        normalizedOption.setOnClickListener(this);
        absoluteButton.setOnClickListener(this);

        // Polish text is limited to one line and every other language to three.
        if (DeviceUtils.getLanguage(getContext()).equals("pl")) {
            normalizedButton.setMaxLines(1);
        }else {
            normalizedButton.setMaxLines(3);
        }
        // Registers for pressure callbacks; onDestroy undoes this by setting the listener to null.
        PressureCalculator.getInstance().setListener(this);

        builder.setTitle(getString(R.string.pressure));
        builder.setView(dialogCustom)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is called only from the Close button, before dismiss().
                        if (dismissListener != null){
                            dismissListener.onDismiss();
                        }
                        dismiss();
                    }
                });
        String themeString = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("theme_prefs", "0");

        // Same theme colouring as the settings dialog, plus a MULTIPLY colour filter on the
        // normalized icon; unknown theme values keep the layout colours.
        switch (themeString) {
            case "0":
                ViewColorUtils.setTextColorRecursive(dialogCustom,
                        getResources().getColor(R.color.black), true);
                ViewColorUtils.tintImageViews(dialogCustom,
                        getResources().getColor(R.color.black_transparent), true);
                normalizedIcon.setColorFilter(getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                break;
            case "2":
                ViewColorUtils.setTextColorRecursive(dialogCustom,
                        getResources().getColor(R.color.yellow), true);
                ViewColorUtils.tintImageViews(dialogCustom,
                        getResources().getColor(R.color.yellow), true);
                normalizedIcon.setColorFilter(getResources().getColor(R.color.yellow), android.graphics.PorterDuff.Mode.MULTIPLY);
                break;
            case "1":
                ViewColorUtils.setTextColorRecursive(dialogCustom,
                        getResources().getColor(R.color.black), true);
                ViewColorUtils.tintImageViews(dialogCustom,
                        getResources().getColor(R.color.white), true);
                normalizedIcon.setColorFilter(getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
                break;
            default:
                break;
        }

        View selectedOption;
        double pressure;
        // The saved mode decides which reading and which option the dialog starts with.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pressure_normalized", false)){
            pressure = PressureCalculator.getInstance().getSeaLevelPressure();
            selectedOption = normalizedOption;
        }else {
            pressure = PressureCalculator.getInstance().getStationPressure();
            selectedOption = absoluteButton;
        }
        // performClick runs onClick for the saved option, which applies its styling, writes the
        // same flag back and shows a value; showPressureValue then runs again with the reading
        // read above.
        selectedOption.performClick();
        showPressureValue(pressure);

        final Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Records in "pressure_dialog" that the dialog has been shown, once its window is
                // visible.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("pressure_dialog", true).apply();
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this fragment from the calculator so no further pressure callbacks are
        // delivered to it.
        PressureCalculator.getInstance().setListener(null);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
