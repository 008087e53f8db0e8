/*
 * Passes the attendance screen's reads and writes straight to the AttendanceRepository singleton,
 * so all screens share one repository.
 */
package com.evvirio.school.bus.ViewModels;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.evvirio.school.bus.Models.Entities.StudentAttendance;
import com.evvirio.school.bus.Models.Repositories.AttendanceRepository;

import io.reactivex.Observable;

import java.util.List;

public class AttendanceViewModel extends ViewModel {

    /**
     * The roster with today's attended state for the trip (morning_option or afternoon_option).
     */
    public LiveData<List<StudentAttendance>> getAttendance(String trip) {
        // The repository picks the afternoon table only for the exact string "afternoon"; every
        // other value reads the morning table.
        return AttendanceRepository.getInstance().getAttendance(trip);
    }

    /**
     * Records the student's attendance on the server and on the device; callbacks run on the
     * main thread.
     */
    public Observable<Boolean> attendStudent(String uid, String name, String trip, boolean attended) {
        // Nothing is written until the returned Observable is subscribed.
        return AttendanceRepository.getInstance().attendStudent(uid, name, trip, attended);
    }
}
