/*
 * Gives fused location updates through the platform LocationManager and checks whether tracking
 * can start. connect must run first: it fetches the LocationManager and posts onConnected(null) to
 * the main looper, so the callback arrives after connect has returned. checkAccess saves the
 * TimeSettings that listen later turns into the update interval. listen registers one listener at
 * a time, and disconnect removes it so listen can be called again.
 */
package provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import settings.TimeSettings;

/**
 * The fused location provider of the platform's LocationManager ("fused"), where the device has
 * one. Connecting reports back at once; the settings check asks for the location permission and
 * an enabled GPS or network provider.
 */
public class ConnectionHelper implements LocationProvider {
    private final ProviderCallback callback;
    /**
     * This handler is bound to the main looper, so onConnected always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This field stays null until connect runs. hasPermission, listen and checkAccess all read it.
     */
    private Context context;
    private LocationManager locationManager;
    private LocationListener listener;
    private TimeSettings settings;

    public ConnectionHelper(ProviderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void connect(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        handler.post(() -> callback.onConnected(null));
    }

    @Override
    public void disconnect() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        listener = null;
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked. A grant of coarse location alone counts as no
     * permission.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns without any effect when connect has not run, when a listener is already registered,
     * when fine-location permission is missing, or when the device has no fused provider. The
     * interval is the settings' seconds times 1000, so 2 gives 2000 ms. It falls back to 1000 ms
     * if checkAccess has not saved any settings yet. A minimum distance of 0 means updates come on
     * time alone.
     */
    @Override
    public void listen(LocationListener listener) {
        if (locationManager == null || this.listener != null || !hasPermission()
                || !locationManager.getAllProviders().contains(LocationManager.FUSED_PROVIDER)) {
            return;
        }
        this.listener = listener;
        long interval = settings != null ? settings.getSeconds() * 1000L : 1000L;
        locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, interval, 0.0f, listener, Looper.getMainLooper());
    }

    /**
     * The settings are saved before any check runs, so a later listen uses them even when this
     * check fails. Calling it before connect gives the NO_PERMISSION error. An enabled GPS or
     * network provider is enough for onGranted.
     */
    @Override
    public void checkAccess(TimeSettings settings, PermissionCallback permissionCallback) {
        this.settings = settings;
        if (locationManager == null || !hasPermission()) {
            permissionCallback.onError(new ErrorInfo(ErrorInfo.NO_PERMISSION, "Location permission not granted"));
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            permissionCallback.onGranted();
        } else {
            permissionCallback.onDenied();
        }
    }
}
