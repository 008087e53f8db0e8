/*
 * Drives the trip screen, with a map fragment per trip tab, through the location stubs: fixes
 * pushed into the shadow LocationManager reach the fragments as location results. The tests cover
 * the tabs and their buttons, a marker per located student, the bus marker and camera following
 * fixes until tracking is off, recreation, removal of location requests on exit, writing fixes to
 * the server only between Start and End, and the permission and settings paths.
 */
package com.evvirio.school.bus.Views.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;

import com.evvirio.school.bus.AppTest;
import com.evvirio.school.bus.R;
import com.evvirio.school.bus.Views.TripActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class TripActivityTest extends AppTest {
    private ActivityController<TripActivity> controller;
    private TripActivity activity;
    /**
     * Each fix is stamped 10 seconds after the last: the first gets 1_010_000, the next 1_020_000,
     * so fix times always rise.
     */
    private long fixTime = 1_000_000;

    /**
     * Builds and sets up the activity only on the first call, so after recreate the same
     * controller gives the new instance; then waits until the trip's fragment exists and its map
     * is ready. Every fragment in the manager is cast to TripFragment, so any other kind would
     * throw ClassCastException.
     */
    private TripFragment start(String trip) throws Exception {
        if (controller == null)
            controller = Robolectric.buildActivity(TripActivity.class).setup();
        activity = controller.get();
        // A one-element array lets the lambda hand back the fragment it finds.
        TripFragment[] found = new TripFragment[1];
        waitFor(() -> {
            for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (trip.equals(((TripFragment) fragment).trip))
                    found[0] = (TripFragment) fragment;
            return found[0] != null && found[0].mMap != null;
        });
        return found[0];
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(fixTime += 10_000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the fix to the listeners registered for GPS, which is where the fused
        // client sends its callbacks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void startShowsMorningAndAfternoonTabs() throws Exception {
        TripFragment afternoon = start("afternoon");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Morning", tabs.getTabAt(0).getText());
        assertEquals("Afternoon", tabs.getTabAt(1).getText());
        assertEquals(View.GONE, afternoon.getView().findViewById(R.id.fab).getVisibility());
        assertEquals("Start", ((Button) afternoon.getView().findViewById(R.id.btn_toggle)).getText());
    }

    @Test
    public void rosterGivesAMarkerPerStudentWithALocation() throws Exception {
        TripFragment morning = start("morning");
        // Three students but two markers: one student is expected to have no location and so no
        // marker.
        waitFor(() -> morning.markers.size() == 2);
        assertEquals("Adam Ali", morning.markers.get("st1").getTitle());
        assertEquals(30.05, morning.markers.get("st2").getPosition().latitude, 1e-9);
    }

    @Test
    public void fixesMoveTheBusUntilTrackingIsSwitchedOff() throws Exception {
        TripFragment morning = start("morning");
        fix(30.1, 31.1);
        waitFor(() -> morning.mMarker != null);
        assertEquals(30.1, morning.mMarker.getPosition().latitude, 1e-9);
        assertEquals(30.1, morning.mMap.getCameraPosition().target.latitude, 1e-9);
        // Switches tracking off; the main looper is then idled so any posted callback for the next
        // fix has run before the checks.
        morning.trackImage.performClick();
        fix(30.2, 31.2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(30.1, morning.mMarker.getPosition().latitude, 1e-9);
        assertEquals(30.1, morning.mMap.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void rotationKeepsEachTabsTripAndTheBus() throws Exception {
        TripFragment morning = start("morning");
        fix(30.1, 31.1);
        waitFor(() -> morning.mMarker != null);
        controller.recreate();
        // A new fragment comes back after recreate; its bus marker must be restored at the last
        // fix without any new one.
        TripFragment restored = start("morning");
        waitFor(() -> restored.mMarker != null);
        assertEquals(30.1, restored.mMarker.getPosition().latitude, 1e-9);
        assertEquals(View.GONE, start("afternoon").getView().findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void leavingTheScreenStopsLocationUpdates() throws Exception {
        start("morning");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        waitFor(() -> shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size() == 2);
        // After pause, stop and destroy no GPS request may remain, so every request made while the
        // screen was up must have been removed.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void startWritesEachFixUntilEnd() throws Exception {
        TripFragment morning = start("morning");
        morning.toggleButton.performClick();
        assertEquals("End", morning.toggleButton.getText());
        // The fix is repeated on every check of the condition, because the write happens only once
        // tracking has begun after Start.
        waitFor(() -> {
            fix(30.3, 31.3);
            return server("minikids/buses/bus1/location") != null;
        });
        Map<?, ?> written = (Map<?, ?>) server("minikids/buses/bus1/location");
        assertEquals(30.3, written.get("lat"));
        assertEquals(31.3, written.get("lng"));
        assertEquals("morning", written.get("trip"));
        morning.toggleButton.performClick();
        assertEquals("Start", morning.toggleButton.getText());
        // After End a new fix must leave the stored location at 30.3.
        fix(30.4, 31.4);
        assertEquals(30.3, ((Map<?, ?>) server("minikids/buses/bus1/location")).get("lat"));
    }

    @Test
    public void asksForPermissionAndOpensLocationSettings() throws Exception {
        // Permission is denied and GPS switched off before the screen starts, so the fragment
        // finds both at start: it must ask for fine location, and a Start tap must open the
        // location settings.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TripFragment morning = start("morning");
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        morning.toggleButton.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
