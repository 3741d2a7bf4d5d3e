package provider;

import android.content.Context;
import android.location.LocationListener;

import settings.TimeSettings;

/**
 * The fused location provider: connects, delivers fused positions and checks whether the
 * location settings allow tracking.
 */
public interface LocationProvider {
    void connect(Context context);

    void disconnect();

    void listen(LocationListener listener);

    /**
     * In ConnectionHelper, the settings given here set the interval of listen, so call this first.
     */
    void checkAccess(TimeSettings settings, PermissionCallback callback);
}
