/*
 * Keeps a single float calibration value in step with its persisted setting. When the preference
 * is attached, it either reads the stored value back or takes the declared default. Every later
 * set writes the value through to storage.
 */
package com.dranotia.barometer.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class CalibrationPreference extends DialogPreference {

    private float calibrationValue;
    /**
     * Layout resource used for the dialog body; getDialogLayoutResource returns it unchanged.
     */
    private int layoutResId = 2131492943;

    public CalibrationPreference(Context context) {
        this(context, null);
    }

    public CalibrationPreference(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.preference.R.attr.dialogPreferenceStyle);
    }

    public CalibrationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CalibrationPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getDialogLayoutResource() {

        return layoutResId;
    }

    public float getCalibrationValue(){
        return calibrationValue;
    }

    /**
     * Storing and persisting happen together, so after any call the field and the saved setting
     * hold the same value.
     */
    public void setCalibrationValue(float value) {
        calibrationValue = value;
        persistFloat(calibrationValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the declared default as a float, giving 0 when the attribute is not defined.
        return a.getFloat(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        float value;
        // On restore, the field's current value is the fallback when nothing is stored yet; before
        // any set that value is 0.
        if (restoreValue) {
            value = getPersistedFloat(calibrationValue);
        } else {
            value = (Float) defaultValue;
        }
        setCalibrationValue(value);
    }
}
