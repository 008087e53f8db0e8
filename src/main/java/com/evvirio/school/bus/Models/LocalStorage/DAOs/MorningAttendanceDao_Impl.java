/*
 * Implements the morning attendance contract on a RoomDatabase. The constructor prepares an insert
 * adapter, a delete adapter and a reusable delete-by-date statement on one shared database, and
 * every write method runs inside its own transaction. getAll binds the date once into a pooled
 * query and returns LiveData whose compute step runs the query and turns each cursor row into a
 * StudentAttendance. The step repeats whenever the students or morning_attendance table changes.
 */
package com.evvirio.school.bus.Models.LocalStorage.DAOs;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.evvirio.school.bus.Models.Entities.MorningAttendance;
import com.evvirio.school.bus.Models.Entities.StudentAttendance;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class MorningAttendanceDao_Impl implements MorningAttendanceDao {
  private final RoomDatabase __db;

  /**
   * Writes full rows with INSERT OR REPLACE and serves both insertAll overloads and insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMorningAttendance;

  /**
   * Deletes by studentUid only and is used only by delete.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMorningAttendance;

  /**
   * Compiled once and shared, so every acquire needs a matching release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPrevious;

  public MorningAttendanceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMorningAttendance = new EntityInsertionAdapter<MorningAttendance>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `morning_attendance`(`studentUid`,`date`,`attended`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MorningAttendance value) {
        // Null uid or date values are bound as SQL NULL so positions 1 to 3 stay aligned with the
        // listed columns.
        if (value.getStudentUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStudentUid());
        }
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        final int _tmp;
        // Stored as an integer, with true as 1 and false as 0; getAll maps any nonzero value back
        // to true.
        _tmp = value.isAttended() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__deletionAdapterOfMorningAttendance = new EntityDeletionOrUpdateAdapter<MorningAttendance>(__db) {
      @Override
      public String createQuery() {
        // Matching on studentUid alone removes every row for that student on any date.
        return "DELETE FROM `morning_attendance` WHERE `studentUid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MorningAttendance value) {
        if (value.getStudentUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getStudentUid());
        }
      }
    };
    this.__preparedStmtOfDeleteAllPrevious = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM morning_attendance WHERE date != ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(MorningAttendance... morningAttendances) {
    // Each call runs in one transaction: a failure on any row skips setTransactionSuccessful, so
    // endTransaction rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMorningAttendance.insert(morningAttendances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<MorningAttendance> morningAttendances) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMorningAttendance.insert(morningAttendances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(MorningAttendance morningAttendances) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMorningAttendance.insert(morningAttendances);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MorningAttendance morningAttendance) {
    __db.beginTransaction();
    try {
      // handle binds the entity's uid and executes the delete.
      __deletionAdapterOfMorningAttendance.handle(morningAttendance);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPrevious(long date) {
    // Acquired before the transaction and released in finally, so the shared statement is returned
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPrevious.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, date);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPrevious.release(_stmt);
    }
  }

  @Override
  public LiveData<List<StudentAttendance>> getAll(String date) {
    // The date condition sits in ON rather than WHERE, so unmatched students still appear with
    // attended NULL. LIKE lets % and _ in the argument act as wildcards.
    final String _sql = "SELECT students.* , morning_attendance.attended FROM students LEFT JOIN morning_attendance ON students.uid = morning_attendance.studentUid AND morning_attendance.date LIKE ? ORDER BY name ASC";
    // Taken from a pool once and reused on every recompute; it is released only in finalize, not
    // after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    return new ComputableLiveData<List<StudentAttendance>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<StudentAttendance> compute() {
        // The observer is built and registered only on the first compute. The tracker holds it
        // weakly, so this field keeps it alive.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("students","morning_attendance") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // A change to either joined table marks the data stale and schedules another
              // compute.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per run, and a missing column throws instead of
          // being read wrongly.
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
          final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
          final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
          final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
          final int _cursorIndexOfAttended = _cursor.getColumnIndexOrThrow("attended");
          // Presized from the row count so the list does not grow while filling.
          final List<StudentAttendance> _result = new ArrayList<StudentAttendance>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StudentAttendance _item;
            _item = new StudentAttendance();
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            _item.setImg(_tmpImg);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            _item.setToken(_tmpToken);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            _item.setLat(_tmpLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _item.setLng(_tmpLng);
            final boolean _tmpAttended;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttended);
            _tmpAttended = _tmp != 0;
            _item.setAttended(_tmpAttended);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even if mapping throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the pooled query back once this computing object is garbage collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
