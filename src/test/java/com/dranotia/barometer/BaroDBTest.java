/*
 * Checks that a PressureReading inserted through BaroDB's Room DAO lands as one row in the
 * Pressure table with all four columns intact. Room calls run on a separate executor and are
 * awaited with get. The row is then read back through a plain read-only SQLite connection opened
 * on the database's own file path.
 */
package com.dranotia.barometer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.model.PressureReading;
import com.dranotia.barometer.database.BaroDB;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaroDBTest {
    @Test
    public void insertedReadingIsInPressureTable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Room refuses the main thread, as the app's own recordPressure does on an executor.
        long id = Executors.newSingleThreadExecutor().submit(() ->
                BaroDB.getInstance(context).pressureDao().insert(new PressureReading(1003.5f, 1013.25f, 1234L)).longValue()).get();

        // The database singleton lives as long as the process, so its file is found through it.
        String path = Executors.newSingleThreadExecutor().submit(() ->
                BaroDB.getInstance(context).getOpenHelper().getReadableDatabase().getPath()).get();
        // This check confirms the path found through the singleton really is the file named
        // BaroDB.DB_NAME.
        assertEquals(BaroDB.DB_NAME, new java.io.File(path).getName());
        // Opening the file directly, outside Room, shows the row was written to disk under those
        // column names.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT uid, pressure, normalizedPressure, timestamp FROM Pressure WHERE uid = ?", new String[] {String.valueOf(id)})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id, c.getLong(0));
            // The pressures were stored as floats, so they are compared with a 1e-3 tolerance.
            // 1003.5 and 1013.25 are exact in binary, and the tolerance leaves room for the
            // column's storage type.
            assertEquals(1003.5, c.getDouble(1), 1e-3);
            assertEquals(1013.25, c.getDouble(2), 1e-3);
            assertEquals(1234L, c.getLong(3));
        }
    }
}
