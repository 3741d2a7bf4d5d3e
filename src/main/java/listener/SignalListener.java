package listener;

/**
 * Told which source the altitude comes from ("fused", "nmea") and when the GPS and network
 * providers are switched on or off.
 */
public interface SignalListener {
    /**
     * source is a plain string, compared as "fused" or "nmea".
     */
    void onSignalSource(String source);

    void onGpsEnabled();

    void onGpsDisabled();

    void onNetworkEnabled();

    void onNetworkDisabled();
}
