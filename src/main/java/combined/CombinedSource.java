package combined;

import callback.ActivityCallback;

/**
 * Interfaz que combina una fuente de datos con la recepcion de actividades.
 */
public interface CombinedSource extends DataSource, ActivityCallback {
}
