package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recorded reading in Barometer.db: the station and the sea-level pressure in hPa, calibration
 * included, and when it was taken (ms).
 */
@Entity(tableName = "Pressure")
public class PressureReading {
    /**
     * Room generates the id on insert when it is still 0.
     */
    @PrimaryKey(autoGenerate = true)
    public long uid;

    public float pressure;

    public float normalizedPressure;

    public long timestamp;

    /**
     * The uid is left at 0 so that Room assigns one on insert.
     */
    public PressureReading(float pressure, float normalizedPressure, long timestamp) {
        this.pressure = pressure;
        this.normalizedPressure = normalizedPressure;
        this.timestamp = timestamp;
    }
}
