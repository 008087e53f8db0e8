/*
 * Declares local-database access for afternoon attendance: writes replace conflicting rows, rows
 * can be removed one by one or all but one date's, and reads join every student to that date's
 * attendance as an observable list.
 */
package com.evvirio.school.bus.Models.LocalStorage.DAOs;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.evvirio.school.bus.Models.Entities.AfternoonAttendance;
import com.evvirio.school.bus.Models.Entities.StudentAttendance;

import java.util.List;

@Dao
public interface AfternoonAttendanceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(AfternoonAttendance... afternoonAttendances);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AfternoonAttendance> afternoonAttendances);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AfternoonAttendance afternoonAttendances);

    @Delete
    void delete(AfternoonAttendance afternoonAttendance);

    /**
     * Keeps only rows whose date equals the argument, so passing the current day's value clears
     * all earlier days.
     */
    @Query("DELETE FROM afternoon_attendance WHERE date != :date")
    void deleteAllPrevious(long date);

    /**
     * The LEFT JOIN keeps students with no row for that date, leaving their attended column NULL.
     */
    @Query("SELECT students.* , afternoon_attendance.attended FROM students LEFT JOIN afternoon_attendance ON students.uid = afternoon_attendance.studentUid AND afternoon_attendance.date LIKE :date ORDER BY name ASC")
    LiveData<List<StudentAttendance>> getAll(String date);

}
