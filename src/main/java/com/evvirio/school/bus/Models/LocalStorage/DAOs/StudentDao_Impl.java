/*
 * Maps Student objects to the students table and back: three statements built once in the
 * constructor serve the writes, and every read hands its cursor to __readStudents, which turns
 * each row into a Student and closes the cursor. The parents map crosses the boundary through
 * Converters in both directions. getAll returns a LiveData that reruns its query whenever the
 * students table is invalidated, while the other reads run once on the caller's thread and release
 * their query before returning.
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
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.evvirio.school.bus.Models.Entities.Student;
import com.evvirio.school.bus.Models.LocalStorage.Converters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room implementation for students; every write runs inside its own transaction.
 */
@SuppressWarnings("unchecked")
public class StudentDao_Impl implements StudentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfStudent;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStudent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StudentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudent = new EntityInsertionAdapter<Student>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row whose uid already exists overwrite that row, so inserting
        // the same roster twice still leaves one row per uid.
        return "INSERT OR REPLACE INTO `students`(`uid`,`name`,`img`,`token`,`parents`,`lat`,`lng`) VALUES (?,?,?,?,?,?,?)";
      }

      // Positions 1 to 7 follow the column order of the INSERT above; changing one means changing
      // the other.
      @Override
      public void bind(SupportSQLiteStatement stmt, Student value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getImg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImg());
        }
        if (value.getToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getToken());
        }
        // The parents map is stored as JSON text.
        final String _tmp;
        _tmp = value.getParents() == null ? null : Converters.fromMap(value.getParents());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // lat and lng are always bound because they are primitives.
        stmt.bindDouble(6, value.getLat());
        stmt.bindDouble(7, value.getLng());
      }
    };
    this.__deletionAdapterOfStudent = new EntityDeletionOrUpdateAdapter<Student>(__db) {
      @Override
      public String createQuery() {
        // Only the uid picks the row; the other fields of the passed Student play no part in the
        // delete.
        return "DELETE FROM `students` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Student value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM students";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(Student... students) {
    // The whole array goes in one transaction: if any row throws, endTransaction runs without
    // setTransactionSuccessful and none of the rows is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStudent.insert(students);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<Student> students) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStudent.insert(students);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(Student student) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStudent.insert(student);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Student student) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfStudent.handle(student);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Student>> getAll() {
    // Sorted by name, so the order the screens show follows the name column.
    final String _sql = "SELECT * FROM students ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The list is recomputed whenever students changes.
    return new ComputableLiveData<List<Student>>() {
      // Created on the first compute only, so the table is watched from the first computation on;
      // it is added as a weak observer and does not keep this LiveData alive.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Student> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("students") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate() schedules compute() again, which rereads the whole table into a new
              // list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same query object serves every recompute; it is released in finalize, once the
        // LiveData itself is collected.
        return __readStudents(__db.query(_statement));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<Student> loadAllByIds(String[] studentIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM students WHERE uid IN (");
    // A null array throws NullPointerException here, before any SQL is built.
    final int _inputSize = studentIds.length;
    // One placeholder per id: for three ids the SQL ends in IN (?,?,?) and the loop binds the ids
    // to positions 1, 2 and 3 in array order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : studentIds) {
      // A null id binds NULL, which no uid matches in SQL's IN, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    try {
      return __readStudents(__db.query(_statement));
    } finally {
      _statement.release();
    }
  }

  @Override
  public Student findByName(String name) {
    // LIKE treats % and _ in name as wildcards and, in SQLite, ignores ASCII case; with several
    // matches and no ORDER BY, which row comes back is not fixed.
    return __findOne("SELECT * FROM students WHERE name LIKE ? LIMIT 1", name);
  }

  @Override
  public Student findByUid(String uid) {
    return __findOne("SELECT * FROM students WHERE uid = ? LIMIT 1", uid);
  }

  /**
   * Binds the one argument, reads at most one row since both callers' SQL ends in LIMIT 1, and
   * returns null when nothing matched; a null argument binds NULL and so matches nothing.
   */
  private Student __findOne(String _sql, String _arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (_arg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _arg);
    }
    try {
      final List<Student> _result = __readStudents(__db.query(_statement));
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  /**
   * Reads every row of a students query and closes the cursor.
   */
  private List<Student> __readStudents(Cursor _cursor) {
    try {
      // Every query here selects *, so all seven columns are present; getColumnIndexOrThrow throws
      // if one were missing.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfParents = _cursor.getColumnIndexOrThrow("parents");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      // getCount only sizes the list; rows are then read from the start by moveToNext.
      final List<Student> _result = new ArrayList<Student>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Student _item;
        _item = new Student();
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setImg(_cursor.getString(_cursorIndexOfImg));
        _item.setToken(_cursor.getString(_cursorIndexOfToken));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfParents);
        _item.setParents(_tmp == null ? null : Converters.fromString(_tmp));
        _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _result.add(_item);
      }
      return _result;
    } finally {
      // In finally so the cursor is closed even when a column read or Converters throws.
      _cursor.close();
    }
  }
}
