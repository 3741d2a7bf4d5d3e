/*
 * Resolves a ground elevation for a coordinate through a web service that answers in JSON, and
 * counts as usable only while the device has a connected network. The constructor gives the
 * inherited template its name, URL pattern and the JSON paths to read. buildUrl fills a URL
 * pattern with the coordinates, and isUsable asks the platform's ConnectivityManager for the
 * active network.
 */
package provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.config.DeviceUtils;
import elevation.TemplateElevationSource;

import java.util.Locale;

/**
 * The elevation web service (answers JSON: results/0/elevation at results/0/location, with a
 * status), usable while the device is online.
 */
public class AndroidElevationSource extends TemplateElevationSource {
    static final String ELEVATION_URL = "http://maps.googleapis.com/maps/api/elevation/json?locations=%f,%f&sensor=true";

    private final Context context;

    public AndroidElevationSource(Context context) {
        super("AndroidElevationSource", ELEVATION_URL, "results/0/elevation", "results/0/resolution", "results/0/location", "status");
        // Only the application context is kept, so this object does not hold on to whatever
        // context created it.
        this.context = context.getApplicationContext();
    }

    /**
     * The pattern comes from DeviceUtils.getServiceUrl under the key "elevation_url", with
     * ELEVATION_URL as its second argument. Locale.US keeps a decimal point in the numbers, and %f
     * gives six decimals, so 46.5, 7.9 becomes locations=46.500000,7.900000.
     */
    @Override
    protected String buildUrl(double latitude, double longitude) {
        return String.format(Locale.US, DeviceUtils.getServiceUrl("elevation_url", ELEVATION_URL), latitude, longitude);
    }

    /**
     * Reports false when the system gives no ConnectivityManager, when there is no active network,
     * or when that network is not connected.
     */
    @Override
    public boolean isUsable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
