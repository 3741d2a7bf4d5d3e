/*
 * Downloads the A4U configuration on a background thread and copies each key it finds into the
 * default preferences. After a successful save it broadcasts an intent addressed only to this
 * package. onPreExecute sets the static running flag on the calling thread, and doInBackground
 * clears it in its finally block, so isRunning is already false by the time onPostExecute
 * broadcasts. The application context saved in doInBackground is used later by store and
 * onPostExecute.
 */
package a4u;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import api.HttpGet;
import app.config.DeviceUtils;
import banners.AdBannersConfig;
import com.dranotia.barometer.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Downloads the A4U configuration for this app and store: the feature bits ("Feat"), the update
 * and recommendation intervals and the banner configurations. When they are stored,
 * "a4u_config_updated" is broadcast so that running screens re-read them.
 */
public class A4uUpdateTask extends AsyncTask<Context, Void, Boolean> {
    public static final String ACTION_UPDATED = "a4u_config_updated";

    /**
     * Volatile because the background thread writes it and other threads read it through
     * isRunning; static, so one flag covers every instance.
     */
    private static volatile boolean running;

    private final byte storeType;
    private Context context;

    public A4uUpdateTask(byte storeType) {
        this.storeType = storeType;
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected Boolean doInBackground(Context... contexts) {
        // The application context is kept instead of the caller's, so the finished task holds no
        // activity and onPostExecute can still broadcast.
        context = contexts[0].getApplicationContext();
        try {
            // The base address is the "a4u_config_url" setting, or the string resource when there
            // is none; the package is URL-encoded and the store byte is appended in decimal, so
            // store 2 adds "&store=2".
            String url = DeviceUtils.getServiceUrl("a4u_config_url", context.getString(R.string.a4u_config_url)) + "?package="
                    + URLEncoder.encode(context.getPackageName(), "UTF-8") + "&store=" + storeType;
            store(new JSONObject(HttpGet.read(url, context.getPackageName())));
            return true;
        } catch (Exception e) {
            Log.w("A4uUpdateTask", "A4U configuration not updated: " + e);
            return false;
        } finally {
            running = false;
        }
    }

    /**
     * Writes a key only when the JSON has it, so an absent key keeps its old stored value; commit
     * writes synchronously, so the values are saved before the task returns true.
     */
    private void store(JSONObject config) {
        SharedPreferences.Editor editor = DeviceUtils.getPreferences(context).edit();
        if (config.has("Feat")) {
            editor.putInt("Feat", config.optInt("Feat"));
        }
        if (config.has("UpdateDelay")) {
            editor.putLong("UpdateDelay", config.optLong("UpdateDelay"));
        }
        if (config.has("AutoRecomTimeout")) {
            editor.putLong("AutoRecomTimeout", config.optLong("AutoRecomTimeout"));
        }
        if (config.has("banners")) {
            editor.putString(AdBannersConfig.PREF_BANNERS, config.optJSONArray("banners").toString());
        }
        editor.commit();
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        // Nothing is sent on failure, so listeners hear only about saved configurations;
        // setPackage keeps the broadcast inside this app.
        if (updated) {
            context.sendBroadcast(new Intent(ACTION_UPDATED).setPackage(context.getPackageName()));
        }
    }
}
