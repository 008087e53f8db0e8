/*
 * Declares local-database access for morning attendance: writes replace conflicting rows, rows can
 * be removed singly or all except one date's, and reads join every student to that date's
 * attendance as an observable list.
 */
package com.evvirio.school.bus.Models.LocalStorage.DAOs;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.evvirio.school.bus.Models.Entities.MorningAttendance;
import com.evvirio.school.bus.Models.Entities.StudentAttendance;

import java.util.List;

@Dao
public interface MorningAttendanceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(MorningAttendance... morningAttendances);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MorningAttendance> morningAttendances);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MorningAttendance morningAttendances);

    @Delete
    void delete(MorningAttendance morningAttendance);

    /**
     * Keeps only rows whose date equals the argument, so passing the current day's value clears
     * all earlier days.
     */
    @Query("DELETE FROM morning_attendance WHERE date != :date")
    void deleteAllPrevious(long date);

    /**
     * The LEFT JOIN keeps students with no row for that date, with a NULL attended column.
     */
    @Query("SELECT students.* , morning_attendance.attended FROM students LEFT JOIN morning_attendance ON students.uid = morning_attendance.studentUid AND morning_attendance.date LIKE :date ORDER BY name ASC")
    LiveData<List<StudentAttendance>> getAll(String date);

}
