package elevation;

import location.AltitudeResult;

/**
 * Interfaz que define los metodos que deben implementar las fuentes de datos
 * */
public interface ElevationSource {
    /**
     * The registry skips sources returning false when the caller passes aceptarUndefined.
     */
    boolean isUsable();

    AltitudeResult getElevation(double latitude, double longitude);

    String getName();

}
