/*
 * Maps one read of a supervisor node to exactly one Supervisor emission and completion, or to an
 * error when the read is cancelled.
 */
package com.evvirio.school.bus.Models.Firebase;

import android.support.annotation.NonNull;

import com.evvirio.school.bus.Models.Entities.Supervisor;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.ObservableEmitter;

class SupervisorValueListener implements ValueEventListener {
    final ObservableEmitter subscriber;
    final SupervisorFirebaseRepository repository;

    SupervisorValueListener(SupervisorFirebaseRepository repository, ObservableEmitter subscriber) {
        this.repository = repository;
        this.subscriber = subscriber;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        Supervisor supervisor=snapshot.getValue(Supervisor.class);
        // The node key, which is the auth uid used in the path, is stored as the supervisor's uid.
        if (supervisor!=null)
            supervisor.setUid(snapshot.getKey());
        // A missing node yields a new Supervisor with default field values instead of no item, so
        // downstream code still receives one value.
        if (supervisor!=null)
            subscriber.onNext(supervisor);
        else
            subscriber.onNext(new Supervisor());
        subscriber.onComplete();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        subscriber.onError(new Throwable(databaseError.getMessage()));
    }
}
