package elevation;

import location.AltitudeResult;

/**
 * The methods that every elevation data source implements
 * */
public interface ElevationSource {
    /**
     * The registry skips sources returning false when the caller passes usableOnly.
     */
    boolean isUsable();

    AltitudeResult getElevation(double latitude, double longitude);

    String getName();

}
