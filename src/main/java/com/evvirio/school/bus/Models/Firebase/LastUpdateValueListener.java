/*
 * Turns one read of a lastUpdate node into a single Long emission followed by completion, or into
 * an error when the read is cancelled.
 */
package com.evvirio.school.bus.Models.Firebase;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.ObservableEmitter;

class LastUpdateValueListener implements ValueEventListener {
    final ObservableEmitter subscriber;
    final StudentsFirebaseRepository repository;

    LastUpdateValueListener(StudentsFirebaseRepository repository, ObservableEmitter subscriber) {
        this.repository = repository;
        this.subscriber = subscriber;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // A missing node emits -1 instead of nothing, so the stream still yields one value and
        // completes; -1 marks that no update is recorded.
        if (dataSnapshot.getValue()!=null){
            Long lastUpdate=dataSnapshot.getValue(Long.class);
            subscriber.onNext(lastUpdate);
            subscriber.onComplete();
        }else {
            subscriber.onNext(-1L);
            subscriber.onComplete();
        }

    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // Only the database error's message is kept in the Throwable.
        subscriber.onError(new Throwable(databaseError.getMessage()));
    }
}
