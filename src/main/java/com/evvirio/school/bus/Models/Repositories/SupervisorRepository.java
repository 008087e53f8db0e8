/*
 * Wraps the server's supervisor read and turns a supervisor without a bus into an error, so
 * subscribers can call getBus().getId() without a null check. Attendance writes and trip location
 * writes both start from this Observable.
 */
package com.evvirio.school.bus.Models.Repositories;

import com.evvirio.school.bus.Models.Entities.Supervisor;
import com.evvirio.school.bus.Models.Firebase.SupervisorFirebaseRepository;

import io.reactivex.Observable;

public class SupervisorRepository {
    private static SupervisorRepository repository;

    private SupervisorRepository(){

    }

    public static SupervisorRepository getInstance(){
        if (repository==null)
            repository=new SupervisorRepository();
        return repository;
    }

    /**
     * The signed-in supervisor with its bus. A missing supervisors node (read as an empty
     * Supervisor) ends in an error, as does a failed read or nobody signed in.
     */
    public Observable<Supervisor> getSupervisor(){
        return SupervisorFirebaseRepository.getInstance().getSupervisor().map(supervisor -> {
            // Throwing inside map ends the Observable with this exception instead of emitting the
            // supervisor.
            if (supervisor.getBus()==null)
                throw new IllegalStateException("No bus found for this supervisor");
            return supervisor;
        });
    }
}
