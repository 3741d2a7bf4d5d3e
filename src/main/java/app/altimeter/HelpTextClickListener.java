package app.altimeter;

import android.view.View;

/**
 * Click listener that forwards to PressureFragment.dispatchHelpClick with the owner fragment.
 */
public final class HelpTextClickListener implements View.OnClickListener {
    public final PressureFragment owner;

    public HelpTextClickListener(PressureFragment pressureFragment) {
        owner = pressureFragment;
    }

    @Override
    public final void onClick(View v) {
        PressureFragment.dispatchHelpClick(owner, v);
    }
}
