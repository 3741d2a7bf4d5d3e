/*
 * Concrete Room database behind BaroDB. It builds the SQLite open helper, whose delegate creates,
 * drops, opens and validates the single Pressure table at schema version 1. It also clears that
 * table on request, registers it with the invalidation tracker and hands out one shared
 * PressureDao. The create, drop and open callbacks forward to any registered mCallbacks.
 */
package com.dranotia.barometer.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.PressureDao;
import dao.PressureDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BaroDB_Impl extends BaroDB {
  /**
   * Volatile so that the unlocked read in pressureDao sees a fully built DAO published by another
   * thread.
   */
  private volatile PressureDao _pressureDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Pressure rows hold an auto-incremented uid key, two non-null REAL readings and an
        // INTEGER timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Pressure` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pressure` REAL NOT NULL, `normalizedPressure` REAL NOT NULL, `timestamp` INTEGER NOT NULL)");
        // Room's bookkeeping table gets one row holding the schema identity hash, which matches
        // the hash passed to RoomOpenHelper.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f15f873e7033744da87234fb8735644e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops the data table, then tells registered callbacks that a destructive migration
        // happened.
        db.execSQL("DROP TABLE IF EXISTS `Pressure`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The open database is stored before the invalidation tracker is set up on it and before
        // callbacks run.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected shape of Pressure: uid is primary-key column 1, the other columns have position
        // 0 (not in the key), and all are NOT NULL without defaults.
        final HashMap<String, TableInfo.Column> _columnsPressure = new HashMap<String, TableInfo.Column>(4);
        _columnsPressure.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPressure.put("pressure", new TableInfo.Column("pressure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPressure.put("normalizedPressure", new TableInfo.Column("normalizedPressure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPressure.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPressure = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPressure = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPressure = new TableInfo("Pressure", _columnsPressure, _foreignKeysPressure, _indicesPressure);
        final TableInfo _existingPressure = TableInfo.read(db, "Pressure");
        // Any difference from the table read from disk returns a failed result whose message lists
        // what was expected and what was found.
        if (! _infoPressure.equals(_existingPressure)) {
          return new RoomOpenHelper.ValidationResult(false, "Pressure(com.dranotia.barometer.database.Pressure).\n"
                  + " Expected:\n" + _infoPressure + "\n"
                  + " Found:\n" + _existingPressure);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f15f873e7033744da87234fb8735644e", "2f4461b459bbc95a38f7ae2bca5e9a9f");
    // The configured factory builds the open helper from the context, the database name and the
    // callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Pressure`");
      super.setTransactionSuccessful();
    } finally {
      // After the transaction ends, a full WAL checkpoint runs. VACUUM follows only when no outer
      // transaction is still open, since SQLite cannot VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the Pressure table is watched; no shadow tables or views are mapped.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Pressure");
  }

  @Override
  public List getAutoMigrations(
      Map autoMigrationSpecsMap) {
    // No automatic migrations or migration specs are declared.
    return Arrays.asList();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap _typeConvertersMap = new HashMap();
    _typeConvertersMap.put(PressureDao.class, PressureDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PressureDao pressureDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock keeps two threads from each building one.
    if (_pressureDao != null) {
      return _pressureDao;
    } else {
      synchronized(this) {
        if(_pressureDao == null) {
          _pressureDao = new PressureDao_Impl(this);
        }
        return _pressureDao;
      }
    }
  }
}
