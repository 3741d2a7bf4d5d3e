/*
 * Runs PressureDao inserts through Room. An insertion adapter, built once per database, binds a
 * reading's four fields into a prepared INSERT. insert runs that adapter inside a transaction and
 * returns the new row id.
 */
package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.PressureReading;

import java.util.Collections;
import java.util.List;

public final class PressureDao_Impl implements PressureDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PressureReading> __insertionAdapterOfPressureReading;

  public PressureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPressureReading = new EntityInsertionAdapter<PressureReading>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so SQLite assigns the next rowid. A non-zero uid is
        // stored as given, and if it clashes with an existing row the statement aborts and throws.
        return "INSERT OR ABORT INTO `Pressure` (`uid`,`pressure`,`normalizedPressure`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PressureReading value) {
        stmt.bindLong(1, value.uid);
        stmt.bindDouble(2, value.pressure);
        stmt.bindDouble(3, value.normalizedPressure);
        stmt.bindLong(4, value.timestamp);
      }
    };
  }

  @Override
  public Long insert(final PressureReading reading) {
    // Room rejects this blocking call when it comes from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPressureReading.insertAndReturnId(reading);
      // Marked successful only after the insert returns; if it throws, endTransaction rolls the
      // transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
