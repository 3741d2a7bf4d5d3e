package app.altimeter;

import android.view.View;

/**
 * Click listener that forwards to PressureFragment.dispatchCalibrateClick with the owner fragment.
 */
public final class HelpIconClickListener implements View.OnClickListener {
    public final PressureFragment owner;

    public HelpIconClickListener(PressureFragment pressureFragment) {
        owner = pressureFragment;
    }

    @Override
    public final void onClick(View v) {
        PressureFragment.dispatchCalibrateClick(owner, v);
    }
}
