/*
 * Declares local-database access to the students table: replacing inserts, single and full
 * deletes, a name-ordered observable list, and synchronous lookups by a set of uids, a name
 * pattern or an exact uid.
 */
package com.evvirio.school.bus.Models.LocalStorage.DAOs;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.evvirio.school.bus.Models.Entities.Student;

import java.util.List;

@Dao
public interface StudentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(Student... students);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Student> students);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Student student);

    /**
     * Removes the row matching the student's primary key.
     */
    @Delete
    void delete(Student student);

    @Query("DELETE FROM students")
    void deleteAll();

    /**
     * LiveData lets observers receive the sorted list again after the table changes.
     */
    @Query("SELECT * FROM students ORDER BY name ASC")
    LiveData<List<Student>> getAll();

    @Query("SELECT * FROM students WHERE uid IN (:studentIds)")
    List<Student> loadAllByIds(String[] studentIds);

    /**
     * LIKE makes the argument an ASCII case-insensitive pattern in which % and _ are wildcards;
     * LIMIT 1 returns just one of any matches.
     */
    @Query("SELECT * FROM students WHERE name LIKE :name LIMIT 1")
    Student findByName(String name);

    /**
     * Only the student with exactly this uid, or null.
     */
    @Query("SELECT * FROM students WHERE uid = :uid LIMIT 1")
    Student findByUid(String uid);

}
