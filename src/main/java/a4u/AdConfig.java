package a4u;

/**
 * One banner configuration: the ad network ("AM" is AdMob), the banner type, the unit id and how
 * long a load may take (ms).
 */
public class AdConfig {
    public final String network;
    public final String type;
    public final String unitId;
    public final long timeout;

    /**
     * timeout is in milliseconds; the other fields are stored as given.
     */
    public AdConfig(String network, String type, String unitId, long timeout) {
        this.network = network;
        this.type = type;
        this.unitId = unitId;
        this.timeout = timeout;
    }
}
