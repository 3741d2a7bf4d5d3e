/*
 * Keeps the arguments given to StatusBarHelper.applyStatusBarColor and forwards every inset
 * dispatch on its view to StatusBarHelper.applyWindowInsets, returning its result.
 */
package app.pressure;

import android.app.Activity;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class StatusBarInsetsListener implements OnApplyWindowInsetsListener {
    public final boolean extendIntoStatusBar;
    public final Activity activity;
    public final int statusBarColor;

    public StatusBarInsetsListener(boolean extendIntoStatusBar, Activity activity, int statusBarColor) {
        this.extendIntoStatusBar = extendIntoStatusBar;
        this.activity = activity;
        this.statusBarColor = statusBarColor;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The fields are fixed at construction, so a new color requires a new listener.
        return StatusBarHelper.applyWindowInsets(this.extendIntoStatusBar, this.activity, this.statusBarColor, view, insets);
    }
}
