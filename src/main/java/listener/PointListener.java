package listener;

import location.Sample;

/**
 * Told of each pair of speed samples with their mean speed (m/s).
 */
public interface PointListener {
    /**
     * speed is in metres per second, the mean over the two samples.
     */
    void onPoint(Sample first, Sample second, float speed);
}
