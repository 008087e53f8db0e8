/*
 * Syncs the roster from the server into Room and hands the screens Room's LiveData. refresh
 * compares the server's lastUpdate with the value saved in SharedPreferences at the last download;
 * only on a difference does it download all students, replace the table in one transaction and
 * save the new value. getStudents starts that check and returns the LiveData at once, which
 * updates when the table is rewritten.
 */
package com.evvirio.school.bus.Models.Repositories;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvirio.school.bus.BusApplication;
import com.evvirio.school.bus.Models.Entities.Student;
import com.evvirio.school.bus.Models.Firebase.StudentsFirebaseRepository;
import com.evvirio.school.bus.Models.LocalStorage.AppRoomDatabase;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Keeps the bus roster: Room's students table is what the screens observe, and it is downloaded
 * again only when the server's lastUpdate differs from the one saved at the last download.
 */
public class StudentsRepository {
    private static final String TAG="StudentsRepository";
    private static final String LAST_UPDATE="lastUpdate";
    private static StudentsRepository repository;

    private StudentsRepository(){

    }

    public static StudentsRepository getInstance(){
        // Created on the first call and kept for the life of the process.
        if (repository==null)
            repository=new StudentsRepository();
        return repository;
    }

    /**
     * The roster from Room, refreshed from the server first when it changed there.
     */
    @SuppressLint("CheckResult")
    public LiveData<List<Student>> getStudents(){
        // The subscription is neither kept nor disposed; failures are only logged, and the
        // LiveData below shows whatever Room already holds.
        refresh().subscribe(downloaded -> Log.i(TAG,"roster downloaded: "+downloaded),
                err -> Log.e(TAG,"roster not refreshed",err));
        return AppRoomDatabase.getDatabase().StudentDao().getAll();
    }

    /**
     * Emits true once the roster was downloaded and stored, false when the saved lastUpdate was
     * current. Ends in an error when the supervisor or the server can't be read.
     */
    public Observable<Boolean> refresh(){
        // A preferences file named after TAG, holding the lastUpdate of the last stored download.
        SharedPreferences preferences=BusApplication.getContext()
                .getSharedPreferences(TAG,Context.MODE_PRIVATE);
        return StudentsFirebaseRepository.getInstance().getLastUpdate()
                .flatMap(lastUpdate -> {
                    // contains is checked because getLong falls back to 0, which would match a
                    // server lastUpdate of 0 on the first run. Example: saved 5 and server 5 emits
                    // false; server 7 downloads, stores, saves 7 and emits true.
                    if (preferences.contains(LAST_UPDATE) && preferences.getLong(LAST_UPDATE,0)==lastUpdate)
                        return Observable.just(false);
                    return StudentsFirebaseRepository.getInstance().getAllStudents()
                            .observeOn(Schedulers.io())
                            .map(students -> {
                                AppRoomDatabase database=AppRoomDatabase.getDatabase();
                                // Both steps in one transaction, so students removed on the server
                                // disappear and observers are not shown the empty table between
                                // the delete and the insert.
                                database.runInTransaction(() -> {
                                    database.StudentDao().deleteAll();
                                    database.StudentDao().insertAll(students);
                                });
                                // Saved only after the transaction returned, so a failed store
                                // keeps the old value and the next refresh downloads again.
                                preferences.edit().putLong(LAST_UPDATE,lastUpdate).apply();
                                return true;
                            });
                });
    }
}
