package sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of the side menu's header.
 */
public class SideMenuHeader {
    /**
     * A plain holder; the fields stay null until they are assigned.
     */
    public View background;
    public TextView title;
    public ImageView icon;
}
