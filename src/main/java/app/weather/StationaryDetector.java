/*
 * Reports stationary once at least maxCount calls fall within the sliding window and the oldest of
 * them is more than cooldownMillis old. Each call records the current time, so the answer depends
 * on how often it is called.
 */
package app.weather;

import java.util.Iterator;
import java.util.LinkedList;

public class StationaryDetector {
    private LinkedList<Long> timestamps = new LinkedList<Long>();
    private int maxCount;
    private long cooldownMillis;
    private long windowMillis;

    public StationaryDetector(long windowMillis, long cooldownMillis, int maxCount) {
        super();
        this.windowMillis = windowMillis;
        this.maxCount = maxCount;
        this.cooldownMillis = cooldownMillis;
    }

    public boolean isStationary() {
        long now = System.currentTimeMillis();
        timestamps.add(now);

        // drop leading timestamps that fell out of the window
        Iterator<Long> it = timestamps.iterator();
        while (it.hasNext() && (now - it.next() > windowMillis)) {
            it.remove();
        }

        // Example: window 10000, cooldown 3000 and maxCount 3, with calls at 0, 2000 and 4000 ms.
        // The third call sees three timestamps, the oldest 4000 ms old, so it returns true.
        return !timestamps.isEmpty()
                && timestamps.size() >= maxCount
                && (now - timestamps.getFirst() > cooldownMillis);
    }
}
