/*
 * Smooths altitude readings by averaging the positive samples from the last windowMillis. Each
 * filter call both records a sample and removes expired ones, so after a call the list holds only
 * samples younger than the window at that moment.
 */
package app.weather;

import java.util.Iterator;
import java.util.LinkedList;

public class AltitudeFilter {
    private LinkedList<Sample> samples = new LinkedList<Sample>() ;
    private long windowMillis;

    private class Sample {
        private long timestamp = System.currentTimeMillis();
        private float value;

        public Sample(float value) {
            this.value = value;
        }

    }

    public AltitudeFilter(long windowMillis) {
        this.windowMillis = windowMillis;
    }


    /**
     * A non-positive input is not stored, but it still returns the current average. When no sample
     * qualifies the result is -9999. The age test is strict, so a sample exactly windowMillis old
     * is dropped. Example: with a window of 1000 and samples of 100 (1.5 s old), 110 and 120
     * (recent), 100 is removed and the result is 115.
     */
    public float filter(float alt) {
        if (alt > 0) {
        	if (samples == null) {
        		samples = new LinkedList<Sample>();
        	}
            samples.add(new Sample(alt));
        }
        if (samples == null || samples.isEmpty()) {
        	return -9999;
        }
        float avg = 0;
        int included = 0;
        long now = System.currentTimeMillis();
        Iterator<Sample> it = samples.descendingIterator();

        while (it.hasNext()) {
            Sample sample = it.next();
            if (now - sample.timestamp < windowMillis && sample.value > 0) {
                avg += sample.value;
                included++;
            } else {
                it.remove();
            }
        }
        if (included > 0) {
            avg /= included;
        } else {
            avg = -9999;
        }
        return avg;
    }

}
