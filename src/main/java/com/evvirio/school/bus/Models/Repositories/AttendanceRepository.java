/*
 * Reads and records today's attendance for one trip. Reads come from the trip's Room table as
 * LiveData; a write first resolves the supervisor's bus, stores {name, attended} at the server
 * path for today, trip and student, and only after the server accepts it stores the same state in
 * Room. Both halves take the day from today(), and the trip string decides which table is used.
 */
package com.evvirio.school.bus.Models.Repositories;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;

import com.evvirio.school.bus.Models.Entities.AfternoonAttendance;
import com.evvirio.school.bus.Models.Entities.Attendance;
import com.evvirio.school.bus.Models.Entities.MorningAttendance;
import com.evvirio.school.bus.Models.Entities.StudentAttendance;
import com.evvirio.school.bus.Models.LocalStorage.AppRoomDatabase;
import com.evvirio.school.bus.Utils.GlobalSettings;
import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Today's attendance per trip, kept on the server under attendance/<busId>/<day>/<trip> and in
 * the trip's Room table. The day is yyyyMMdd.
 */
public class AttendanceRepository {
    private static AttendanceRepository repository;

    private AttendanceRepository(){

    }

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static AttendanceRepository getInstance(){
        if (repository==null)
            repository=new AttendanceRepository();
        return repository;
    }

    @SuppressLint("SimpleDateFormat")
    private static String today(){
        // Formatted in the device's default time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public LiveData<List<StudentAttendance>> getAttendance(String trip){
        AppRoomDatabase database=AppRoomDatabase.getDatabase();
        // Only the exact string "afternoon" selects the afternoon table; any other trip reads the
        // morning table, and a null trip throws NullPointerException.
        if (trip.equals("afternoon"))
            return database.AfternoonAttendanceDao().getAll(today());
        return database.MorningAttendanceDao().getAll(today());
    }

    /**
     * Writes {name, attended} for the student on the server, then the Room row. Emits on the main
     * thread; a failed supervisor lookup or server write ends in an error.
     */
    public Observable<Boolean> attendStudent(String uid, String name, String trip, boolean attended){
        // The day is taken once, so the server path and the Room row name the same day even when
        // the write completes after midnight.
        String date=today();
        return SupervisorRepository.getInstance().getSupervisor()
                .flatMap(supervisor -> Observable.<Boolean>create(emitter -> {
                    Map<String,Object> record=new HashMap<>();
                    record.put("name",name);
                    record.put("attended",attended);
                    // setValue replaces whatever was under this student for the trip, so recording
                    // a student twice keeps only the last state.
                    FirebaseDatabase.getInstance().getReference()
                            .child(GlobalSettings.schoolName)
                            .child("attendance")
                            .child(supervisor.getBus().getId())
                            .child(date)
                            .child(trip)
                            .child(uid)
                            .setValue(record)
                            .addOnSuccessListener(done -> {
                                // The emitted value is the attended flag that was written, not a
                                // success flag: unchecking a student emits false.
                                emitter.onNext(attended);
                                emitter.onComplete();
                            })
                            .addOnFailureListener(emitter::onError);
                }))
                .observeOn(Schedulers.io())
                .doOnNext(saved -> {
                    // Runs on the io scheduler because Room refuses database work on the main
                    // thread; it runs only after the server accepted the write, so Room never
                    // holds a state the server rejected.
                    AppRoomDatabase database=AppRoomDatabase.getDatabase();
                    if (trip.equals("afternoon"))
                        database.AfternoonAttendanceDao().insert(row(new AfternoonAttendance(),uid,date,attended));
                    else
                        database.MorningAttendanceDao().insert(row(new MorningAttendance(),uid,date,attended));
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets the columns shared by both tables and returns the same instance, so one helper fills
     * either subclass.
     */
    private static <T extends Attendance> T row(T row, String uid, String date, boolean attended){
        row.setStudentUid(uid);
        row.setDate(date);
        row.setAttended(attended);
        return row;
    }
}
