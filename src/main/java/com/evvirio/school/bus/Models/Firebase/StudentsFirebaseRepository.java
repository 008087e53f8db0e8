/*
 * Reads the student list and the last update stamp of the signed-in supervisor's bus from the
 * realtime database. Each method first subscribes to SupervisorRepository's supervisor, then reads
 * one child under schoolName/busesStudents/<bus id> once and passes the emitter to a listener that
 * emits one value and completes. Nothing is fetched until the returned Observable is subscribed.
 */
package com.evvirio.school.bus.Models.Firebase;

import android.annotation.SuppressLint;

import com.evvirio.school.bus.Models.Entities.Student;
import com.evvirio.school.bus.Models.Repositories.SupervisorRepository;
import com.evvirio.school.bus.Utils.GlobalSettings;
import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.Observable;

import java.util.List;

public class StudentsFirebaseRepository {
    private final String TAG="StudentsFirebaseRepo";
    private static StudentsFirebaseRepository repository;

    private StudentsFirebaseRepository(){

    }

    /**
     * Creates the single instance on first call; it holds no per-call state, because every read
     * builds its own listener.
     */
    public static StudentsFirebaseRepository getInstance(){
        if (repository==null)
            repository=new StudentsFirebaseRepository();
        return repository;
    }

    @SuppressLint("CheckResult")
    public Observable<List<Student>> getAllStudents(){
        // Observable.create runs this lambda per subscriber, so each subscriber triggers its own
        // supervisor lookup and database read.
        return Observable.create(subscriber -> {
            try {
                SupervisorRepository.getInstance().getSupervisor().subscribe(supervisor -> {
                    // The bus id selects the node; if getBus() throws here, RxJava routes that
                    // exception to subscriber::onError.
                    FirebaseDatabase.getInstance().getReference()
                            .child(GlobalSettings.schoolName)
                            .child("busesStudents")
                            .child(supervisor.getBus().getId())
                            .child("students")
                            .addListenerForSingleValueEvent(new StudentsValueListener(this,subscriber));
                },subscriber::onError);


            }catch (Exception e){
                // Only exceptions thrown while setting up the lookup arrive here. Supervisor lookup
                // failures go to the error handler above, and failures of the read itself come
                // through StudentsValueListener.
                subscriber.onError(e);
            }
        });
    }

    @SuppressLint("CheckResult")
    public Observable<Long> getLastUpdate(){
        return Observable.create(subscriber -> {
            try {
                SupervisorRepository.getInstance().getSupervisor().subscribe(supervisor -> {
                    if (supervisor==null)
                        return;
                    // The stamp is read from lastUpdate beside students; LastUpdateValueListener
                    // turns a missing value into -1.
                    FirebaseDatabase.getInstance().getReference()
                            .child(GlobalSettings.schoolName)
                            .child("busesStudents")
                            .child(supervisor.getBus().getId())
                            .child("lastUpdate")
                            .addListenerForSingleValueEvent(new LastUpdateValueListener(this,subscriber));
                },err->{
                    // Supervisor lookup errors, and those thrown above, end the stream.
                    err.printStackTrace();
                    subscriber.onError(err);
                });

            }catch (Exception e){
                e.printStackTrace();
                subscriber.onError(e);
            }
        });
    }

}
