package dao;

import androidx.room.Dao;
import androidx.room.Insert;

import app.model.PressureReading;

/**
 * Room generates PressureDao_Impl from these annotations.
 */
@Dao
public interface PressureDao {
    /**
     * Returns the new row id.
     */
    @Insert
    Long insert(PressureReading reading);
}
