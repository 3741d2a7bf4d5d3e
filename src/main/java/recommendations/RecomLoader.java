package recommendations;

import android.content.Context;
import android.content.Intent;

import app.config.DeviceUtils;
import com.rennenia.applib.activity.AlertActivity;

/**
 * Shows the apps list (AlertActivity type 10) when RecomUpdater has written a new list of
 * recommended apps, APPSFORYOULIST.
 */
public class RecomLoader {
    private final Context context;

    public RecomLoader(Context context) {
        this.context = context;
    }

    /**
     * True when the stored list differs from the one seen last; it then counts as seen and is
     * shown.
     */
    public boolean load() {
        String list = DeviceUtils.getPreferences(context).getString("APPSFORYOULIST", "");
        String seen = DeviceUtils.getPreferences(context).getString("APPSFORYOULIST_SEEN", "");
        // With an empty stored list, nothing is ever shown.
        if (list.isEmpty() || list.equals(seen)) {
            return false;
        }
        // Marked as seen before the activity starts, so if the start fails this list is not
        // offered again.
        DeviceUtils.getPreferences(context).edit().putString("APPSFORYOULIST_SEEN", list).apply();
        // TYPE is put as a byte, so the reader must use getByteExtra. Without
        // FLAG_ACTIVITY_NEW_TASK, context must be an Activity.
        context.startActivity(new Intent(context, AlertActivity.class).putExtra("TYPE", (byte) 10));
        return true;
    }
}
