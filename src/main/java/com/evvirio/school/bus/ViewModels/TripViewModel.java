/*
 * Drives the trip screen. The constructor binds LocationService; once connected, every location it
 * emits is posted to the location LiveData, and while busLocation is set it is also written to the
 * server. startTrip starts the service and, when the supervisor's bus is known, sets busLocation;
 * endTrip clears it and stops the service. onCleared disposes the location subscription, ends the
 * trip and unbinds, in that order.
 */
package com.evvirio.school.bus.ViewModels;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.evvirio.school.bus.BusApplication;
import com.evvirio.school.bus.Models.BackgroundServices.LocationService;
import com.evvirio.school.bus.Models.Entities.Student;
import com.evvirio.school.bus.Models.Repositories.StudentsRepository;
import com.evvirio.school.bus.Models.Repositories.SupervisorRepository;
import com.evvirio.school.bus.Utils.GlobalSettings;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One trip's screen: the roster, the bus's fixes from the bound LocationService, and, while the
 * trip runs, each fix written to buses/<busId>/location.
 */
public class TripViewModel extends ViewModel {
    private String trip;
    /**
     * Filled with postValue, which may be called from any thread.
     */
    private final MutableLiveData<Location> location = new MutableLiveData<>();
    private LiveData<List<Student>> students;
    private Disposable locationUpdates;
    /**
     * Kept so that endTrip can cancel a supervisor lookup still pending, which would otherwise set
     * busLocation after the trip ended.
     */
    private Disposable tripUpdates;
    // Set while the trip runs; each fix is written there.
    private DatabaseReference busLocation;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LocationService service = ((LocationService.LocationBinder) binder).getService();
            // While busLocation is null, locations only reach the screen and nothing is written to
            // the server.
            locationUpdates = service.getCurrentLocation().subscribe(fix -> {
                location.postValue(fix);
                if (busLocation != null) {
                    Map<String, Object> value = new HashMap<>();
                    value.put("lat", fix.getLatitude());
                    value.put("lng", fix.getLongitude());
                    value.put("trip", trip);
                    // Replaces the whole location node with {lat, lng, trip} on every location
                    // update.
                    busLocation.setValue(value);
                }
            }, Throwable::printStackTrace);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public TripViewModel() {
        Context context = BusApplication.getContext();
        // BIND_AUTO_CREATE creates the service if needed; as it stays bound, it keeps running
        // after stopService until unbindService in onCleared.
        context.bindService(new Intent(context, LocationService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void setTrip(String trip) {
        // Written into every location the trip sends to the server.
        this.trip = trip;
    }

    public LiveData<Location> getLocation() {
        return location;
    }

    /**
     * The same LiveData on every call, so that removeObservers reaches every observer.
     */
    public LiveData<List<Student>> getStudents() {
        if (students == null)
            students = StudentsRepository.getInstance().getStudents();
        return students;
    }

    public void startTrip() {
        Context context = BusApplication.getContext();
        context.startService(new Intent(context, LocationService.class));
        // busLocation is set only when the supervisor arrives, so locations received before that
        // are not written.
        tripUpdates = SupervisorRepository.getInstance().getSupervisor().subscribe(supervisor ->
                busLocation = FirebaseDatabase.getInstance().getReference()
                        .child(GlobalSettings.schoolName)
                        .child("buses")
                        .child(supervisor.getBus().getId())
                        .child("location"), Throwable::printStackTrace);
    }

    public void endTrip() {
        if (tripUpdates != null)
            tripUpdates.dispose();
        // Cleared after the dispose, so a pending lookup cannot set it again.
        busLocation = null;
        Context context = BusApplication.getContext();
        context.stopService(new Intent(context, LocationService.class));
    }

    @Override
    protected void onCleared() {
        // Disposed first so that no location reaches the server after the trip ends below.
        if (locationUpdates != null)
            locationUpdates.dispose();
        endTrip();
        BusApplication.getContext().unbindService(connection);
    }
}
