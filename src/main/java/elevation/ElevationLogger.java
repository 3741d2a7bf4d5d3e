/*
 * Sink for registry logs: subclasses must handle events, while successful queries are ignored by
 * default.
 */
package elevation;

public abstract class ElevationLogger {
    public void logQuery(String sourceName, double altitude, double latitude, double longitude) {
        // does nothing by default.
    }

    public abstract void logEvent(String sourceName, long code, String message);
}
