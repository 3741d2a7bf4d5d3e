/*
 * Lets the user adjust a barometer calibration offset with four step buttons and shows a live
 * equation of station pressure, offset and corrected result. onBindDialogView reads the pressure
 * unit, labels and wires the buttons, picks a text colour from the theme preference and loads the
 * stored offset from the CalibrationPreference. Each click converts a step from the displayed unit
 * into hPa, adds or subtracts it and redraws the equation through updateResultText. The offset is
 * written back only when the dialog closes with a positive result, and newInstance supplies the
 * preference key the base class needs.
 */
package app.dialog;

import app.pressure.PressureCalculator;
import app.pressure.PressureFormatter;
import app.pressure.PressureSettings;
import app.pressure.UnitConverter;
import app.units.model.PressureUnit;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.DialogPreference;

import com.dranotia.barometer.dialogs.CalibrationPreference;

public class CalibrationPreferenceDialog extends androidx.preference.PreferenceDialogFragmentCompat {
    private Button increaseCoarseButton;
    private Button increaseFineButton;
    private Button decreaseCoarseButton;
    private Button decreaseFineButton;
    private TextView resultView;
    /**
     * The offset is kept in hPa and stays null until onBindDialogView loads it. It must be non-null before
     * updateResultText runs, because unboxing a null Float throws.
     */
    private Float offset;
    /**
     * Set in onBindDialogView; the three step helpers compare against it, so it must be set before
     * any of them runs.
     */
    PressureUnit unit;

    /**
     * inHg, psi and kPa get a coarse step of 0.1; every other unit, null included, gets 1.0.
     */
    private double getCoarseStep() {
        return this.unit != PressureUnit.inHg && this.unit != PressureUnit.psi && this.unit != PressureUnit.kPa ? 1.0 : 0.1;
    }

    /**
     * Decimal places for the fine-step labels: 2 for inHg, psi and kPa, whose fine step is 0.01,
     * otherwise 1 to match a 0.1 step.
     */
    private int getDecimalPlaces() {
        return this.unit != PressureUnit.inHg && this.unit != PressureUnit.psi && this.unit != PressureUnit.kPa ? 1 : 2;
    }

    private double getFineStep() {
        return this.unit != PressureUnit.inHg && this.unit != PressureUnit.psi && this.unit != PressureUnit.kPa ? 0.1 : 0.01;
    }

    /**
     * Stores the preference key under "key", the argument the PreferenceDialogFragmentCompat base
     * class reads so getPreference can find the preference.
     */
    public static CalibrationPreferenceDialog newInstance(String key) {
        CalibrationPreferenceDialog dialog = new CalibrationPreferenceDialog();
        Bundle arguments = new Bundle(1);
        arguments.putString("key", key);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Shows pressure, sign, absolute offset, sum and unit label. For example, station pressure
     * 1013.2 and offset -1.5 give the parts 1013.2, " - ", 1.5 and 1011.7 before formatting.
     */
    public void updateResultText() {
        double pressure = PressureCalculator.getInstance().getStationPressure();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(PressureFormatter.formatPressureSmallUnit(pressure, this.getContext()));
        String sign;
        // Zero counts as positive, so an offset of 0 reads " + ".
        if (this.offset >= 0.0F) {
            sign = " + ";
        } else {
            sign = " - ";
        }

        builder.append(sign);
        builder.append(PressureFormatter.formatPressureLarge(Math.abs(this.offset), this.getContext()));
        builder.append(" = ");
        builder.append(PressureFormatter.formatPressureSmallUnit(pressure + this.offset, this.getContext()));
        builder.append(" ");
        builder.append(PressureSettings.getPressureUnitLabel(this.getContext()));
        this.resultView.setText(builder);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(this.getString(2131886240));
        return dialog;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        this.unit = PressureSettings.getPressureUnit(view.getContext());
        this.increaseCoarseButton = view.findViewById(2131296540);
        this.increaseFineButton = view.findViewById(2131296539);
        this.decreaseCoarseButton = view.findViewById(2131296542);
        this.decreaseFineButton = view.findViewById(2131296541);
        // Coarse labels are formatted with one decimal place and fine labels with
        // getDecimalPlaces, so a 0.01 fine step keeps its second decimal.
        this.increaseCoarseButton.setText("+" + PressureFormatter.formatNumber(this.getCoarseStep(), 1));
        this.increaseFineButton.setText("+" + PressureFormatter.formatNumber(this.getFineStep(), this.getDecimalPlaces()));
        this.decreaseCoarseButton.setText("-" + PressureFormatter.formatNumber(this.getCoarseStep(), 1));
        this.decreaseFineButton.setText("-" + PressureFormatter.formatNumber(this.getFineStep(), this.getDecimalPlaces()));
        this.increaseCoarseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The step is in the displayed unit; converting it to hPa keeps offset in hPa
                // whatever unit is shown. The equation is redrawn after each click.
                offset += UnitConverter.userUnitToHpa(getContext(), getCoarseStep());
                updateResultText();
            }
        });
        this.increaseFineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                offset += UnitConverter.userUnitToHpa(getContext(), getFineStep());
                updateResultText();
            }
        });
        this.decreaseCoarseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                offset -= UnitConverter.userUnitToHpa(getContext(), getCoarseStep());
                updateResultText();
            }
        });
        this.decreaseFineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                offset -= UnitConverter.userUnitToHpa(getContext(), getFineStep());
                updateResultText();
            }
        });
        this.resultView = view.findViewById(2131296543);
        // The theme preference is stored as a string and defaults to "0" when unset.
        String theme = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("theme_prefs", "0");
        byte themeIndex = -1;
        // Any other value leaves themeIndex at -1.
        switch (theme) {
            case "0":
                themeIndex = 0;
                break;
            case "1":
                themeIndex = 1;
                break;
            case "2":
                themeIndex = 2;
        }

        // "0" and "1" both get dark text and "2" gets white text; -1 matches no case and keeps the
        // layout's colour.
        switch (themeIndex) {
            case 1:
            case 0:
                this.resultView.setTextColor(Color.parseColor("#212121"));
                break;
            case 2:
                this.resultView.setTextColor(Color.parseColor("#ffffff"));
        }

        if (this.increaseCoarseButton != null) {
            // Cleared first so that an offset from an earlier bind is not kept when the preference
            // is not a CalibrationPreference.
            this.offset = null;
            DialogPreference preference = this.getPreference();
            if (preference instanceof CalibrationPreference) {
                this.offset = ((CalibrationPreference) preference).getCalibrationValue();
            }

            this.updateResultText();
        } else {
            throw new IllegalStateException("");
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancelling or dismissing discards the clicks; the stored value changes only on a
        // positive result.
        if (positiveResult) {
            DialogPreference preference = this.getPreference();
            if (preference instanceof CalibrationPreference) {
                CalibrationPreference calibrationPreference = (CalibrationPreference) preference;
                // The offset is stored only when callChangeListener accepts it.
                if (calibrationPreference.callChangeListener(this.offset)) {
                    calibrationPreference.setCalibrationValue(this.offset);
                }
            }
        }

    }
}
