/*
 * Collects one read of a bus's students node into a list of Student objects, emits it once and
 * completes, or reports a cancelled read as an error.
 */
package com.evvirio.school.bus.Models.Firebase;

import android.support.annotation.NonNull;

import com.evvirio.school.bus.Models.Entities.Student;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

class StudentsValueListener implements ValueEventListener {
    final ObservableEmitter subscriber;
    final StudentsFirebaseRepository repository;

    StudentsValueListener(StudentsFirebaseRepository repository, ObservableEmitter subscriber) {
        this.repository = repository;
        this.subscriber = subscriber;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // A node with no children gives an empty list, which is still emitted before completion.
        List<Student> studentsList = new ArrayList<>();
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            Student student = snapshot.getValue(Student.class);
            // The child key becomes uid, which is the primary key of the local students table.
            student.setUid(snapshot.getKey());
            studentsList.add(student);
        }
        subscriber.onNext(studentsList);
        subscriber.onComplete();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // Only the error message is kept in the Throwable.
        subscriber.onError(new Throwable(databaseError.getMessage()));
    }
}
