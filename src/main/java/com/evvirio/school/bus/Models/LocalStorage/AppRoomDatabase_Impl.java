/*
 * Implements AppRoomDatabase for Room: it supplies the SQLite open helper, the invalidation
 * tracker over the three tables, bulk clearing, and one lazily made DAO per table. Room calls
 * createOpenHelper when the database is first opened. On a new file the delegate's createAllTables
 * builds the tables and records the schema identity; after a migration, validateMigration compares
 * each table with the expected columns and fails on any difference. onOpen then stores the
 * connection and starts invalidation tracking before builder callbacks run.
 */
package com.evvirio.school.bus.Models.LocalStorage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.evvirio.school.bus.Models.LocalStorage.DAOs.AfternoonAttendanceDao;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.AfternoonAttendanceDao_Impl;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.MorningAttendanceDao;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.MorningAttendanceDao_Impl;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.StudentDao;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.StudentDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppRoomDatabase_Impl extends AppRoomDatabase {
  // Volatile so the unlocked read in each getter sees a fully built DAO created on another thread.
  private volatile StudentDao _studentDao;

  private volatile MorningAttendanceDao _morningAttendanceDao;

  private volatile AfternoonAttendanceDao _afternoonAttendanceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 here matches the @Database version; the first hash string is the same one written
    // into room_master_table below, and RoomOpenHelper compares it with the stored row on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run without failing when a table is already present; uid is the
        // key, and lat and lng may not be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `students` (`uid` TEXT NOT NULL, `name` TEXT NOT NULL, `img` TEXT, `token` TEXT, `parents` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, PRIMARY KEY(`uid`))");
        // Each attendance table is keyed by studentUid alone, so it holds at most one row per
        // student; date is an ordinary nullable column, not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `afternoon_attendance` (`studentUid` TEXT NOT NULL, `date` TEXT, `attended` INTEGER NOT NULL, PRIMARY KEY(`studentUid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `morning_attendance` (`studentUid` TEXT NOT NULL, `date` TEXT, `attended` INTEGER NOT NULL, PRIMARY KEY(`studentUid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE rewrites the single identity row instead of adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4e087f1539a8198d3bd95b4608dcef1b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity tables are dropped; room_master_table stays, and its row is replaced
        // when the tables are created again.
        _db.execSQL("DROP TABLE IF EXISTS `students`");
        _db.execSQL("DROP TABLE IF EXISTS `afternoon_attendance`");
        _db.execSQL("DROP TABLE IF EXISTS `morning_attendance`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the builder and is null when there are none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before tracker setup and callbacks run, so both find the
        // database already open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, NOT NULL flag and primary key position, 1 for the key
        // column and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsStudents = new HashMap<String, TableInfo.Column>(7);
        _columnsStudents.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
        _columnsStudents.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsStudents.put("img", new TableInfo.Column("img", "TEXT", false, 0));
        _columnsStudents.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsStudents.put("parents", new TableInfo.Column("parents", "TEXT", false, 0));
        _columnsStudents.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsStudents.put("lng", new TableInfo.Column("lng", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudents = new TableInfo("students", _columnsStudents, _foreignKeysStudents, _indicesStudents);
        final TableInfo _existingStudents = TableInfo.read(_db, "students");
        // Any mismatch, such as a missing column or a changed NOT NULL flag, throws with both
        // schemas in the message before any DAO uses the table.
        if (! _infoStudents.equals(_existingStudents)) {
          throw new IllegalStateException("Migration didn't properly handle students(com.evvirio.school.bus.Models.Entities.Student).\n"
                  + " Expected:\n" + _infoStudents + "\n"
                  + " Found:\n" + _existingStudents);
        }
        final HashMap<String, TableInfo.Column> _columnsAfternoonAttendance = new HashMap<String, TableInfo.Column>(3);
        _columnsAfternoonAttendance.put("studentUid", new TableInfo.Column("studentUid", "TEXT", true, 1));
        _columnsAfternoonAttendance.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsAfternoonAttendance.put("attended", new TableInfo.Column("attended", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAfternoonAttendance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAfternoonAttendance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAfternoonAttendance = new TableInfo("afternoon_attendance", _columnsAfternoonAttendance, _foreignKeysAfternoonAttendance, _indicesAfternoonAttendance);
        final TableInfo _existingAfternoonAttendance = TableInfo.read(_db, "afternoon_attendance");
        // The two attendance checks expect identical columns, so a change to the shared Attendance
        // fields must pass both.
        if (! _infoAfternoonAttendance.equals(_existingAfternoonAttendance)) {
          throw new IllegalStateException("Migration didn't properly handle afternoon_attendance(com.evvirio.school.bus.Models.Entities.AfternoonAttendance).\n"
                  + " Expected:\n" + _infoAfternoonAttendance + "\n"
                  + " Found:\n" + _existingAfternoonAttendance);
        }
        final HashMap<String, TableInfo.Column> _columnsMorningAttendance = new HashMap<String, TableInfo.Column>(3);
        _columnsMorningAttendance.put("studentUid", new TableInfo.Column("studentUid", "TEXT", true, 1));
        _columnsMorningAttendance.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsMorningAttendance.put("attended", new TableInfo.Column("attended", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMorningAttendance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMorningAttendance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMorningAttendance = new TableInfo("morning_attendance", _columnsMorningAttendance, _foreignKeysMorningAttendance, _indicesMorningAttendance);
        final TableInfo _existingMorningAttendance = TableInfo.read(_db, "morning_attendance");
        if (! _infoMorningAttendance.equals(_existingMorningAttendance)) {
          throw new IllegalStateException("Migration didn't properly handle morning_attendance(com.evvirio.school.bus.Models.Entities.MorningAttendance).\n"
                  + " Expected:\n" + _infoMorningAttendance + "\n"
                  + " Found:\n" + _existingMorningAttendance);
        }
      }
    }, "4e087f1539a8198d3bd95b4608dcef1b", "8006ad5cf684b327b479288c177c6a5b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder configuration makes the helper, using the configured file name
    // and the callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Naming the three tables lets observers be told when writes change them.
    return new InvalidationTracker(this, "students","afternoon_attendance","morning_attendance");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all tables are emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `students`");
      _db.execSQL("DELETE FROM `afternoon_attendance`");
      _db.execSQL("DELETE FROM `morning_attendance`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs and VACUUM then shrinks the file;
      // VACUUM is skipped while an outer transaction is open, as SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StudentDao StudentDao() {
    // Fast path without locking; the synchronized recheck lets only one thread create the DAO, so
    // each database instance has one StudentDao.
    if (_studentDao != null) {
      return _studentDao;
    } else {
      synchronized(this) {
        if(_studentDao == null) {
          _studentDao = new StudentDao_Impl(this);
        }
        return _studentDao;
      }
    }
  }

  @Override
  public MorningAttendanceDao MorningAttendanceDao() {
    // Same lazy single creation as StudentDao().
    if (_morningAttendanceDao != null) {
      return _morningAttendanceDao;
    } else {
      synchronized(this) {
        if(_morningAttendanceDao == null) {
          _morningAttendanceDao = new MorningAttendanceDao_Impl(this);
        }
        return _morningAttendanceDao;
      }
    }
  }

  @Override
  public AfternoonAttendanceDao AfternoonAttendanceDao() {
    // Same lazy single creation, for the afternoon table.
    if (_afternoonAttendanceDao != null) {
      return _afternoonAttendanceDao;
    } else {
      synchronized(this) {
        if(_afternoonAttendanceDao == null) {
          _afternoonAttendanceDao = new AfternoonAttendanceDao_Impl(this);
        }
        return _afternoonAttendanceDao;
      }
    }
  }
}
