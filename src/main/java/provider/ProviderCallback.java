package provider;

import android.os.Bundle;

/**
 * Told of the fused location provider's connection.
 */
public interface ProviderCallback {
    /**
     * ConnectionHelper always passes null here.
     */
    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);

    void onProviderReady();
}
