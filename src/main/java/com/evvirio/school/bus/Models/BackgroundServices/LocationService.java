/*
 * Turns fused location updates into an RxJava Observable that a bound client reaches through the
 * binder. onCreate builds the Observable once, but nothing is requested until someone subscribes.
 * Each subscription then registers a high-accuracy request and forwards every delivered Location
 * to that subscriber, and disposing it removes the request. Clients bind, call getService and
 * subscribe to getCurrentLocation.
 */
package com.evvirio.school.bus.Models.BackgroundServices;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.evvirio.school.bus.BusApplication;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class LocationService extends Service {
    private static final String TAG="LocationService";
    /**
     * Returns this service instance itself, so a bound client calls its methods directly.
     */
    private final IBinder mBinder = new LocationBinder();
    private final float ZOOM=16;
    private Observable<Location> currentLocation;
    private FusedLocationProviderClient fusedLocationClient;

    @Override
    public void onCreate(){
        super.onCreate();
        // The Observable exists from here on; onCreate runs before onBind, so a bound client never
        // reads null from getCurrentLocation.
        startListening();
    }

    public class LocationBinder extends Binder {
        public LocationService getService(){
            return LocationService.this;
        }
    }

    public void startListening(){
        // Observable.create only stores the subscribe block; no location work happens here.
        currentLocation = Observable.create(observable);
    }

    public Observable<Location> getCurrentLocation(){
        return currentLocation;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    private ObservableOnSubscribe<Location> observable = new ObservableOnSubscribe<Location>() {
        @SuppressLint("MissingPermission")
        @Override
        public void subscribe(ObservableEmitter<Location> emitter) throws Exception {
            // Each subscription runs this block, so every subscriber gets its own callback and its
            // own update request, which is removed when that subscriber disposes.
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(BusApplication.getContext());
            fusedLocationClient = client;
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates come every 5000 ms, and are accepted as often as every 1000 ms when fixes
            // are available sooner.
            locationRequest.setInterval(5000);
            locationRequest.setFastestInterval(1000);

            LocationCallback callback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }

                    // One result can batch several fixes; each is emitted in delivery order.
                    for (Location location : locationResult.getLocations()) {
                        emitter.onNext(location);
                    }
                }
            };
            fusedLocationClient.requestLocationUpdates(locationRequest, callback, null);
            // Uses the local client, not the shared field, so removal goes to the client that
            // registered this callback.
            emitter.setCancellable(() -> client.removeLocationUpdates(callback));

        }
    };
}
