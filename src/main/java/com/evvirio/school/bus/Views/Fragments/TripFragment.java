/*
 * Shows a map for one trip, with a bus marker that follows the locations the TripViewModel emits
 * and one azure marker per student. onCreateView reads the trip from the arguments, passes it to
 * the view model and begins observing locations and students; the map arrives later through
 * onMapReady. Both goToLocation and updateMarkers return at once while the map or the student list
 * is still null, so whichever of map and data comes last does the drawing. The toggle button runs
 * startTrip or endTrip according to tripStarted and then flips it, and tracking decides whether
 * location updates move anything.
 */
package com.evvirio.school.bus.Views.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evvirio.school.bus.Models.Entities.Student;
import com.evvirio.school.bus.R;
import com.evvirio.school.bus.Utils.PermissionManager;
import com.evvirio.school.bus.ViewModels.TripViewModel;
import com.evvirio.school.bus.Views.AttendanceActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TripFragment extends Fragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    static final String TAG = "TripActivity";

    /**
     * Null until onMapReady runs.
     */
    GoogleMap mMap;
    /**
     * Bus marker, created on the first location and moved on each later one.
     */
    Marker mMarker;
    /**
     * bus_pin scaled to 100 by 100 pixels, used as the bus marker's icon.
     */
    Bitmap markerBitmap;
    static final float ZOOM = 16;
    /**
     * When false, location updates are skipped entirely, so neither the camera nor the bus marker
     * moves.
     */
    private boolean tracking = true;
    Button toggleButton;
    ImageView trackImage;
    TripViewModel viewModel;
    List<Student> mStudents = null;
    /**
     * Student uid to its marker, so each student gets at most one marker.
     */
    Map<String, Marker> markers = new HashMap<>();
    /**
     * Starts false; the toggle button flips it after each startTrip or endTrip call.
     */
    boolean tripStarted;
    String trip;

    @Override
    @SuppressLint({"RestrictedApi", "CheckResult"})
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // The cast requires bus_pin to be a bitmap drawable; the last argument turns off filtering
        // during the scale.
        markerBitmap = Bitmap.createScaledBitmap(
                ((BitmapDrawable) getResources().getDrawable(R.drawable.bus_pin)).getBitmap(), 100,
                100, false);
        View view = inflater.inflate(R.layout.trip, container, false);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, once the map is ready.
        mapFragment.getMapAsync(this);

        toggleButton = view.findViewById(R.id.btn_toggle);
        trackImage = view.findViewById(R.id.imageView_track);
        trackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips tracking and swaps the icon, track1 while off and track2 while
                // on.
                if (tracking) {
                    tracking = false;
                    trackImage.setImageResource(R.drawable.track1);
                } else {
                    tracking = true;
                    trackImage.setImageResource(R.drawable.track2);
                }
            }
        });

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tripStarted) {
                    endTrip();
                } else {
                    startTrip();
                }
                // The flag flips after the call returns, whichever branch ran.
                tripStarted = !tripStarted;
            }
        });

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AttendanceActivity.class);
                startActivity(intent);
            }
        });

        // This compares against the literal "afternoon", so the button is hidden only when trip
        // has exactly that text. A fragment that the system recreates gets trip back from its
        // arguments.
        trip = getArguments().getString("trip");
        if (trip.equals("afternoon")) {
            fab.setVisibility(View.GONE);
        }

        // setTrip goes to the view model before any of its data is observed.
        viewModel = ViewModelProviders.of(this).get(TripViewModel.class);
        viewModel.setTrip(trip);

        viewModel.getLocation().observe(this, new Observer<Location>() {
            @Override
            public void onChanged(Location location) {
                if (location != null && tracking){
                    goToLocation(location.getLatitude(), location.getLongitude());
                }
            }
        });

        // This observer stays until endTrip removes all observers this fragment holds on the
        // students data.
        viewModel.getStudents().observe(this, new Observer<List<Student>>() {
            @Override
            public void onChanged(List<Student> students) {
                Log.i(TAG, "students:" + (students == null ? "null" : students.size()));
                if(students != null && students.size() > 0){
                    Log.i(TAG, "students count:" + students.size());
                    Log.i(TAG, students.get(0).getName());
                }
                mStudents = students;
                updateMarkers();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, not only at first creation.
        PermissionManager.checkLocationPermission(getActivity());
    }

    /**
     * Opens GPS, checks the permission, starts the trip in the view model and adds one more
     * students observer. Its setText is inside the try, so if any earlier step throws, the button
     * keeps its Start label.
     */
    private void startTrip() {
        try {
            PermissionManager.openGps(getActivity());
            PermissionManager.checkLocationPermission(getActivity());
            viewModel.startTrip();
            // Each start adds another observer; repeated updateMarkers calls only reset icons on
            // students already drawn, so no duplicate markers appear.
            viewModel.getStudents().observe(this, new Observer<List<Student>>() {
                @Override
                public void onChanged(List<Student> students) {
                    Log.i(TAG, "observer onChanged");
                    mStudents = students;
                    updateMarkers();
                }
            });
            toggleButton.setText(getString(R.string.end));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the trip in the view model and resets the button text even when a step throws.
     */
    private void endTrip() {
        try {
            // Removes every students observer owned by this fragment, including the one from
            // onCreateView, so markers stop updating until the next startTrip.
            viewModel.getStudents().removeObservers(this);
            viewModel.endTrip();
        } catch (Exception e) {
            e.printStackTrace();
        }
        toggleButton.setText(getString(R.string.start));
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * It adds the student markers and, if location permission is granted, moves the camera
     * to the last known location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The camera cannot zoom out past level 10.
        mMap.setMinZoomPreference(10);
        // Marker taps go to onMarkerClick below.
        mMap.setOnMarkerClickListener(this);
        // Draws student markers that arrived before the map did.
        updateMarkers();
        // Without fine location permission the camera stays put until the view model emits a
        // location.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // The last known location can be null, which leaves the camera unchanged.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            // Got last known location. In some rare situations this can be null.
                            goToLocation(location.getLatitude(), location.getLongitude(), ZOOM);
                        }
                    }
                });
    }

    /**
     * Pans with animation and keeps the current zoom; used for each tracked location update.
     */
    public void goToLocation(double lat, double lng) {
        // A fix can come before the map is ready; onMapReady then places the bus.
        if (mMap == null) {
            return;
        }
        LatLng ll = new LatLng(lat, lng);
        CameraUpdate update = CameraUpdateFactory.newLatLng(ll);
        mMap.animateCamera(update);
        if (mMarker != null) {
            mMarker.setPosition(ll);
        } else {
            // The marker is created once and moved on later calls, so only one bus marker exists.
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            mMarker = mMap.addMarker(options);
            mMarker.setTitle("Bus");
        }
    }

    /**
     * Used once when the map is ready: it jumps without animation and sets the zoom.
     */
    public void goToLocation(double lat, double lng, float zoom) {
        Log.i(TAG, "location changed");
        LatLng ll = new LatLng(lat, lng);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, zoom);
        // Jumps without animation and sets zoom 16 as well as the position.
        mMap.moveCamera(update);
        if (mMarker != null) {
            mMarker.setPosition(ll);
        } else {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            mMarker = mMap.addMarker(options);
            mMarker.setTitle("Bus");
        }
    }

    /**
     * For each student, a uid already in markers only has its icon reset to azure; its position is
     * not updated. A new student with latitude or longitude exactly 0 is skipped and tried again
     * on the next call, so latitude 0 with longitude 5 gets no marker. Markers of students missing
     * from a later list stay on the map.
     */
    public void updateMarkers() {
        if (mMap == null || mStudents == null) {
            return;
        }

        for (Student student : mStudents) {
            if (markers.containsKey(student.getUid())) {
                Log.i(TAG, "marker already added for student:" + student.getName());
                markers.get(student.getUid()).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
            } else {
                Log.i(TAG, "adding marker for student:" + student.getName() + " " + student.getLat() + " " + student.getLng());
                if(student.getLat() == 0 || student.getLng() == 0){
                    continue;
                }
                MarkerOptions options = new MarkerOptions().position(new LatLng(student.getLat(), student.getLng()))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                Marker marker = mMap.addMarker(options);
                marker.setTitle(student.getName());
                markers.put(student.getUid(), marker);
            }
        }
    }

    private void clearMarkers() {
        if (markers == null) {
            return;
        }

        // Each marker is removed from the map and its entry from the map of markers, through the
        // iterator so the loop can delete as it goes.
        for (Iterator<Map.Entry<String, Marker>> it = markers.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Marker> entry = it.next();
            Marker marker = markers.get(entry.getKey());
            if (marker != null) {
                marker.remove();
            }
            it.remove();
        }

        markers.clear();
    }

    /**
     * Linear search of the current student list by uid; returns null if the list is null or no uid
     * matches. Each student's uid must be non-null, since equals is called on it.
     */
    private Student getStudent(String uid) {
        if (mStudents == null) {
            return null;
        }

        for (Student student : mStudents) {
            if (student.getUid().equals(uid)) {
                return student;
            }
        }

        return null;
    }

    /**
     * Must be called before the fragment is added; onCreateView reads the trip from these
     * arguments, so it also survives the system recreating the fragment.
     */
    public void setTrip(String trip) {
        this.trip = trip;
        Bundle arguments = new Bundle();
        arguments.putString("trip", trip);
        setArguments(arguments);
    }

    /**
     * Returning false lets the map's default marker handling run, which shows the title and
     * centres the camera on the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
