/*
 * Reads the signed-in user's supervisor record once per subscription from
 * schoolName/supervisors/<auth uid> and emits it through SupervisorValueListener.
 */
package com.evvirio.school.bus.Models.Firebase;

import com.evvirio.school.bus.Models.Entities.Supervisor;
import com.evvirio.school.bus.Utils.GlobalSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.Observable;

public class SupervisorFirebaseRepository {
    private static SupervisorFirebaseRepository repository;

    private SupervisorFirebaseRepository(){

    }

    /**
     * Lazily creates the single stateless instance on first call.
     */
    public static SupervisorFirebaseRepository getInstance(){
        if (repository==null)
            repository=new SupervisorFirebaseRepository();
        return repository;
    }

    public Observable<Supervisor> getSupervisor(){
        return Observable.create(subscriber -> {
            try {
                // The uid is fetched at subscribe time, so the path follows whoever is signed in
                // when the subscription starts.
                FirebaseDatabase.getInstance().getReference()
                        .child(GlobalSettings.schoolName)
                        .child("supervisors")
                        .child(FirebaseAuth.getInstance().getUid())
                        .addListenerForSingleValueEvent(new SupervisorValueListener(this,subscriber));

            }catch (Exception e){
                // Exceptions raised while building the path or attaching the listener end the
                // stream here; read failures come through the listener.
                subscriber.onError(e);
            }
        });
    }

}
