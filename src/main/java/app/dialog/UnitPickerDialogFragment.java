/*
 * Shows a dialog where the user picks between a smaller and a bigger scale for the current
 * pressure unit. The choice is stored as the boolean "bigger_scale" in the default
 * SharedPreferences, which reads as false when absent. onCreateDialog inflates the layout, binds
 * the two buttons and the image, registers this fragment as their click listener and renders once
 * through updateViews. Each button click writes the flag and calls updateViews again, so the
 * preference is the only state carried between clicks. The positive button notifies an optional
 * DismissListener and then dismisses; updateViews needs the bound views, so it works only after
 * onCreateDialog has run.
 */
package app.dialog;

import app.listener.DismissListener;

import app.pressure.PressureSettings;
import app.pressure.ViewColorUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class UnitPickerDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bound in onCreateDialog and null before that, so updateViews must not run earlier.
     */
    private Button smallScaleButton;
    private Button biggerScaleButton;
    /**
     * Optional: null unless setDismissListener was called, and checked before use.
     */
    private DismissListener dismissListener;
    private ImageView unitImage;

    /**
     * Gets the unit from PressureSettings, sets both button labels and one of two images chosen by
     * the flag, then styles the buttons; the flag is read from preferences again at each use
     * rather than cached.
     */
    private void updateViews() {
        // The tint stays on the ImageView when setImageResource swaps the picture below, so
        // setting it first still covers the new image.
        this.unitImage.setColorFilter(ContextCompat.getColor(getContext(), 2131099713), PorterDuff.Mode.SRC_ATOP);
        switch (PressureSettings.getPressureUnit(getContext())) {
            case hPa:
                smallScaleButton.setText(getString(2131886362));
                biggerScaleButton.setText(getString(2131886361));
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false)) {
                    unitImage.setImageResource(2131230903);
                    break;
                } else {
                    unitImage.setImageResource(2131230894);
                    break;
                }
            case kPa:
                smallScaleButton.setText(getString(2131886389));
                biggerScaleButton.setText(getString(2131886388));
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false)) {
                    unitImage.setImageResource(2131230900);
                    break;
                } else {
                    unitImage.setImageResource(2131230899);
                    break;
                }
            case inHg:
                smallScaleButton.setText(getString(2131886370));
                biggerScaleButton.setText(getString(2131886369));
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false)) {
                    unitImage.setImageResource(2131230898);
                    break;
                } else {
                    unitImage.setImageResource(2131230897);
                    break;
                }
            case psi:
                smallScaleButton.setText(getString(2131886613));
                biggerScaleButton.setText(getString(2131886612));
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false)) {
                    unitImage.setImageResource(2131230902);
                    break;
                } else {
                    unitImage.setImageResource(2131230901);
                    break;
                }
            case mbar:
                smallScaleButton.setText(getString(2131886439));
                biggerScaleButton.setText(getString(2131886437));
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false)) {
                    unitImage.setImageResource(2131230903);
                    break;
                } else {
                    unitImage.setImageResource(2131230894);
                    break;
                }
            case mmHg:
                smallScaleButton.setText(getString(2131886453));
                biggerScaleButton.setText(getString(2131886452));
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false)) {
                    unitImage.setImageResource(2131230896);
                    break;
                } else {
                    unitImage.setImageResource(2131230895);
                    break;
                }
            // An unlisted unit returns here, leaving the labels, the image and the button styling
            // as they were.
            default:
                return;
        }
        // The two branches swap the text colors between the buttons and give each button its own
        // background in each state, so the look follows the saved flag.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bigger_scale", false)) {
            smallScaleButton.setBackground(ContextCompat.getDrawable(getContext(), 2131231114));
            biggerScaleButton.setBackground(ContextCompat.getDrawable(getContext(), 2131231115));
            smallScaleButton.setTextColor(ContextCompat.getColor(getContext(), 2131099713));
            biggerScaleButton.setTextColor(ContextCompat.getColor(getContext(), 2131099721));
            return;
        }
        smallScaleButton.setBackground(ContextCompat.getDrawable(getContext(), 2131231113));
        biggerScaleButton.setBackground(ContextCompat.getDrawable(getContext(), 2131231116));
        smallScaleButton.setTextColor(ContextCompat.getColor(getContext(), 2131099721));
        biggerScaleButton.setTextColor(ContextCompat.getColor(getContext(), 2131099713));
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor;

        // The bigger button's id sets the flag to true and the small button's id sets it to false;
        // commit writes synchronously, before updateViews reads the value back.
        if (v.getId() == 2131296866) {
            editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putBoolean("bigger_scale", true).commit();
        } else if (v.getId() == 2131296685) {
            editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putBoolean("bigger_scale", false).commit();
        } else {
            // Any other view id returns without writing or refreshing.
            return;
        }
        updateViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ViewColorUtils.getThemeResId(getActivity()));
        // Inflated with no parent; the builder receives it through setView below.
        View view = getActivity().getLayoutInflater().inflate(2131492951, null);
        smallScaleButton = view.findViewById(2131296685);
        biggerScaleButton = view.findViewById(2131296866);
        unitImage = view.findViewById(2131296426);
        smallScaleButton.setOnClickListener(this);
        biggerScaleButton.setOnClickListener(this);
        // Runs after the views are bound and before the dialog is shown, so the dialog opens with
        // the saved scale already reflected.
        updateViews();
        builder.setTitle(getString(2131886230) + ":");
        builder.setView(view).setPositiveButton(2131886566, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is called only from this button handler, and before dismiss.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });
        return dialog;
    }

    /**
     * The listener lives only in this field, so a fragment recreated by the system starts with
     * none until this is called again.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
