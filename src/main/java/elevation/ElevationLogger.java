package elevation;

public abstract class ElevationLogger {
    /**
     * Optional to override; by default successful queries are ignored.
     */
    public void logQuery(String nombreSource, double altitud, double latitud, double longitud) {
        // por defecto no hace nada.
    }

    public abstract void logEvent(String nombreSource, long code, String message);
}
