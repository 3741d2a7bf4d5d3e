/*
 * Describes the side menu header's look. Only the nested Builder can create an instance, because
 * the constructor is private. The Builder resolves the title and icon from resource ids at build
 * time. It always sets the background to colorPrimary, the title colour to white and the title
 * size to -1.
 */
package sidemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dranotia.barometer.R;

/**
 * How the side menu's header looks: background and title colours, title, icon and title size in
 * pixels (-1 keeps the layout's size).
 */
public class SideMenuHeaderConfig {
    private final int backgroundColor;
    private final String title;
    private final int titleColor;
    private final Drawable icon;
    private final float titleSize;

    private SideMenuHeaderConfig(int backgroundColor, String title, int titleColor, Drawable icon, float titleSize) {
        this.backgroundColor = backgroundColor;
        this.title = title;
        this.titleColor = titleColor;
        this.icon = icon;
        this.titleSize = titleSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public Drawable getIcon() {
        return icon;
    }

    public float getTitleSize() {
        return titleSize;
    }

    /**
     * Only the icon and title resources can be chosen. The Context is used again at each build
     * call, so a second build reads the resources anew.
     */
    public static class Builder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;

        public Builder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public SideMenuHeaderConfig build() {
            // A missing drawable resource would come back from ContextCompat.getDrawable as the
            // icon value, while a missing string makes getString throw.
            return new SideMenuHeaderConfig(ContextCompat.getColor(context, R.color.colorPrimary), context.getString(titleRes),
                    ContextCompat.getColor(context, android.R.color.white), ContextCompat.getDrawable(context, iconRes), -1);
        }
    }
}
