/*
 * Holds one immutable side menu entry. Its nested Builder turns an icon and title resource pair
 * into a drawable and a string when build is called. SideMenuAdapter shows a highlighted entry's
 * title in bold.
 */
package sidemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * One entry of the side menu: icon, title and whether it stands out.
 */
public class SideMenuItem {
    public final Drawable icon;
    public final String title;
    public final boolean highlighted;

    private SideMenuItem(Drawable icon, String title, boolean highlighted) {
        this.icon = icon;
        this.title = title;
        this.highlighted = highlighted;
    }

    public static class Builder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;
        /**
         * The flag is false unless setHighlighted is called.
         */
        private boolean highlighted;

        public Builder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        /**
         * Returns the builder so calls can be chained before build.
         */
        public Builder setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            return this;
        }

        public SideMenuItem build() {
            return new SideMenuItem(ContextCompat.getDrawable(context, iconRes), context.getString(titleRes), highlighted);
        }
    }
}
