package combined;

import callback.ActivityCallback;

/**
 * Combines a data source with receiving activities.
 */
public interface CombinedSource extends DataSource, ActivityCallback {
}
