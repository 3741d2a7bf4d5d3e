/*
 * Colors the area behind the status bar and pads activity content by the system insets.
 * applyStatusBarColor sets the content root's background and registers a StatusBarInsetsListener,
 * which routes each inset dispatch through applyWindowInsets to applyInsetsToView. That step
 * records the status bar height and marks insets as applied. It then tints or creates a tagged
 * status bar view in the decor view, or hides that view, and finally pads the content.
 * tintStatusBar creates a new view only after insets have arrived, because the height is unknown
 * before then.
 */
package app.pressure;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public abstract class StatusBarHelper {

    /**
     * Both fields are static, so all activities share them; they are rewritten on every inset
     * dispatch.
     */
    private static int statusBarHeight;
    private static boolean insetsApplied;

    public static WindowInsetsCompat applyWindowInsets(boolean extendIntoStatusBar, Activity activity, int statusBarColor, View v, WindowInsetsCompat windowInsets) {
        return applyInsetsToView(extendIntoStatusBar, activity, statusBarColor, v, windowInsets);
    }

    public static void applyStatusBarColor(Activity activity, int color, boolean extendIntoStatusBar) {
        View rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }
        rootView.setBackgroundColor(color);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, new StatusBarInsetsListener(extendIntoStatusBar, activity, color));
    }

    public static View tintStatusBar(Window window, int color, boolean extendIntoStatusBar, int statusBarHeight) {
        ViewGroup parentView = (ViewGroup) (extendIntoStatusBar ? window.getDecorView() : window.findViewById(android.R.id.content));
        View statusBarView = findStatusBarView(parentView, "status_bar");
        if (statusBarView != null) {
            if (statusBarView.getVisibility() == View.GONE) {
                statusBarView.setVisibility(View.VISIBLE);
            }
            statusBarView.setBackgroundColor(color);
        } else if (insetsApplied) {
            statusBarView = createStatusBarView(window.getContext(), color, statusBarHeight);
            parentView.addView(statusBarView);
        }
        return statusBarView;
    }

    private static View createStatusBarView(Context context, int color, int statusBarHeight) {
        View statusBarView = new View(context);
        // The height is in pixels, taken from the top of the status bar insets.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(color);
        // The tag lets tintStatusBar and applyInsetsToView find this view again instead of adding
        // duplicates.
        statusBarView.setTag("status_bar");
        return statusBarView;
    }

    public static void setEdgeToEdge(ComponentActivity componentActivity) {
        if (Build.VERSION.SDK_INT >= 30) {
            EdgeToEdge.enable(componentActivity);
            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(componentActivity.getWindow(), componentActivity.getWindow().getDecorView());
            // false requests light status bar icons, suited to a dark bar; below API 30 nothing
            // changes.
            windowInsetsController.setAppearanceLightStatusBars(false);
        }
    }

    /**
     * Checks direct children only, by tag equality, so a tagged view nested deeper is not found.
     */
    private static View findStatusBarView(ViewGroup parentView, String tag) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (tag.equals(childView.getTag())) {
                return childView;
            }
        }
        return null;
    }

    private static WindowInsetsCompat applyInsetsToView(boolean extendIntoStatusBar, Activity activity, int statusBarColor, View v, WindowInsetsCompat windowInsets) {
        // Without platform insets the dispatch is consumed and the padding stays unchanged.
        if (windowInsets.toWindowInsets() == null) {
            return WindowInsetsCompat.CONSUMED;
        }
        WindowInsetsCompat rootInsets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets.toWindowInsets());

        // Padding covers the system bars, the display cutout and the keyboard together, so content
        // also moves above an open IME.
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
        statusBarHeight = rootInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        insetsApplied = true;


        if (extendIntoStatusBar) {
            tintStatusBar(activity.getWindow(), statusBarColor, true, statusBarHeight);
        } else {
            View statusBarView = findStatusBarView((ViewGroup) activity.getWindow().getDecorView(), "status_bar");
            if (statusBarView != null) {
                statusBarView.setVisibility(View.GONE);
            }
        }


        // Returning CONSUMED keeps the insets from reaching child views, so they are not padded
        // twice.
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

        return WindowInsetsCompat.CONSUMED;

    }
}
