/*
 * Groups incoming samples into pairs that do not overlap, so samples 1 and 2 form one pair and 3
 * and 4 the next, and reports each pair with the mean of its two values.
 */
package app.location;

import location.Sample;

/**
 * Pairs speed samples and reports each pair with its mean speed.
 */
public class SpeedSampler {
    private final SpeedListener listener;
    private Sample first;

    public interface SpeedListener {
        void onSpeed(Sample first, Sample second, float speed);
    }

    public SpeedSampler(SpeedListener listener) {
        this.listener = listener;
    }

    public void addSample(Sample sample) {
        if (first == null) {
            first = sample;
            return;
        }
        Sample second = sample;
        // The plain average of the two values: 4 and 6 give 5.
        float mean = (first.getValue() + second.getValue()) / 2;
        Sample pairStart = first;
        // Cleared before the listener runs, so a sample added from inside onSpeed starts a new
        // pair.
        first = null;
        listener.onSpeed(pairStart, second, mean);
    }
}
