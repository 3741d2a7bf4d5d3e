/*
 * Names the layout ids of the alert frame, its content layouts and its list rows.
 */
package pool;

import com.dranotia.barometer.R;

public final class Layouts {
    public static final int alertActivity = R.layout.alert_activity;
    public static final int buyAdblockContent = R.layout.alert_buy_adblock;
    public static final int chooserItem = R.layout.alert_chooser_item;
    public static final int promptContent = R.layout.alert_prompt;
    public static final int formContent = R.layout.alert_form;
    public static final int freeAppsContent = R.layout.alert_free_apps;
    /**
     * The row shown while the app list loads, and the row used for each app.
     */
    public static final int appListLoadingItem = R.layout.alert_app_loading_item;
    public static final int appListItem = R.layout.alert_app_item;
}
