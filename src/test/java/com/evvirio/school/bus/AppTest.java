/*
 * Base for Robolectric tests, preparing each test with the host wiring, the JSON sample file
 * written as the whole server tree, and empty Room tables. waitFor lets a test wait for work on
 * background threads while the main looper delivers callbacks, and server reads back a value at a
 * server path through the same listener API the app uses.
 */
package com.evvirio.school.bus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.evvirio.school.bus.Models.BackgroundServices.LocationService;
import com.evvirio.school.bus.Models.LocalStorage.AppRoomDatabase;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * What the host does for the app under Robolectric: the sample server data, a signed-in
 * supervisor, location permission, the bound LocationService and Picasso's provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host(app);
        System.setProperty("firebase.uid", "sup1");
        // setValue on the root replaces the entire tree with the file's contents, so every test
        // starts from the same data.
        FirebaseDatabase.getInstance().getReference()
                .setValue(new ObjectMapper().readValue(new File("stubs/sample-data.json"), Object.class));
        // Run on a separate thread and joined, because Room rejects clearAllTables on the main
        // thread, where Robolectric runs the test.
        Thread clear = new Thread(() -> AppRoomDatabase.getDatabase().clearAllTables());
        clear.start();
        clear.join();
    }

    /** The host's part: location permission granted, LocationService bound, Picasso's provider. */
    static void host(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The created service's binder is registered, so the app's bindService connects to this
        // instance.
        LocationService service = Robolectric.setupService(LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(null));
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 10 ms sleep give roughly five seconds, plus the looper work, before
        // the AssertionError.
        for (int i = 0; i < 500; i++) {
            // Idling the main looper runs the posted callbacks, such as LiveData postValue and
            // main-thread Rx emissions.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The value at a server path, read the way the app reads it. */
    protected static Object server(String path) throws Exception {
        // A one-element array lets the listener write the result; NOT_READ tells a value not yet
        // delivered from a path that holds null.
        Object[] value = {NOT_READ};
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitFor(() -> value[0] != NOT_READ);
        return value[0];
    }

    /**
     * A private marker object that no value read from the server can be identical to.
     */
    private static final Object NOT_READ = new Object();
}
