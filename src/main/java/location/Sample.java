/*
 * Pairs one float value with a long timestamp, both fixed at construction and read-only
 * afterwards.
 */
package location;

public class Sample {
    private float value;
    private long timestamp;

    public Sample(float value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public float getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
