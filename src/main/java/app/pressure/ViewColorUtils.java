/*
 * Applies colors to view trees and picks the app theme from preferences. Each tint method handles
 * a view of its matching type directly, and descends into ViewGroup children only when recursive
 * is true.
 */
package app.pressure;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ViewColorUtils {

	public static void tintImageViews(View view, int color, boolean recursive) {
		if (view == null) {
			return;
		}

		// The SRC_ATOP color filter paints the color over the image's opaque pixels, keeping its
		// shape.
		if (view instanceof ImageView) {
			((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		} else if (recursive && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tintImageViews(((ViewGroup) view).getChildAt(i), color, true);
			}
		}
	}

	public static void setTextColorRecursive(View view, int color, boolean recursive) {
		if (view == null) {
			return;
		}

		// Null children are skipped by the check above, so a tree of any depth is walked; a
		// non-recursive call on a group changes nothing.
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		} else if (recursive && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setTextColorRecursive(((ViewGroup) view).getChildAt(i), color, true);
			}
		}
	}

    public static int getThemeResId(Context context) {
        int themeResId;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sharedPreferences.getString("theme_prefs", "0");
        // Only "2" selects AppTheme3; every other stored value, including the default "0", gives
        // AppTheme.
        switch (value) {
            case "2":
                themeResId = R.style.AppTheme3;
                break;
            default:
                themeResId = R.style.AppTheme;
                break;
        }

        return themeResId;
    }
}
