package listener;

import provider.ErrorInfo;

/**
 * Told when tracking has started, or why the location settings could not be checked.
 */
public interface GpsStatusListener {
    void onGpsReady();

    /**
     * ErrorInfo carries the reason the settings check failed.
     */
    void onStatusError(ErrorInfo info);
}
