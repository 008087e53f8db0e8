/*
 * Checks that StudentsRepository.refresh copies the bus roster from the server tree into Room,
 * reports whether it downloaded anything, and reports failures. Each outcome of refresh, a Boolean
 * or a Throwable, goes into one shared list in call order, so a test reads the nth refresh's
 * result at index n.
 */
package com.evvirio.school.bus.Models.Repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvirio.school.bus.AppTest;
import com.evvirio.school.bus.Models.Entities.Student;
import com.evvirio.school.bus.Models.LocalStorage.AppRoomDatabase;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.StudentDao;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class StudentsRepositoryTest extends AppTest {
    private final List<Object> events = new ArrayList<>();

    /**
     * Taking the size first makes the wait end on this call's own outcome, whatever earlier calls
     * already left in the list.
     */
    private void refresh() throws Exception {
        int before = events.size();
        StudentsRepository.getInstance().refresh().subscribe(events::add, events::add);
        waitFor(() -> events.size() > before);
    }

    /**
     * Runs the query on a new thread of its own and blocks until it returns; a failing query comes
     * back from get as an ExecutionException.
     */
    private static <T> T inBackground(Callable<T> query) throws Exception {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        return task.get();
    }

    @Test
    public void rosterLandsInRoomWithItsParents() throws Exception {
        refresh();
        assertEquals(true, events.get(0));
        StudentDao dao = AppRoomDatabase.getDatabase().StudentDao();
        List<Student> students = new ArrayList<>();
        // The test has no lifecycle owner, so it observes forever; every emitted list is appended,
        // and the wait ends once three students have arrived.
        dao.getAll().observeForever(students::addAll);
        waitFor(() -> students.size() == 3);
        assertEquals("Adam Ali", students.get(0).getName());
        assertEquals("st1", students.get(0).getUid());
        assertEquals("Mona Ali", students.get(0).getParents().get("mother"));
        assertEquals(0, students.get(2).getLat(), 0);
        assertNull(students.get(2).getParents());
    }

    @Test
    public void downloadsAgainOnlyWhenLastUpdateChanges() throws Exception {
        refresh();
        refresh();
        // A second refresh with lastUpdate unchanged is expected to emit false, meaning nothing
        // was downloaded.
        assertEquals(false, events.get(1));
        // Deleting st2 and changing lastUpdate must make the third refresh download again and drop
        // st2 from Room, so only two of the three ids are found.
        FirebaseDatabase.getInstance().getReference().child("minikids/busesStudents/bus1/students/st2").setValue(null);
        FirebaseDatabase.getInstance().getReference().child("minikids/busesStudents/bus1/lastUpdate").setValue(2);
        refresh();
        assertEquals(true, events.get(2));
        StudentDao dao = AppRoomDatabase.getDatabase().StudentDao();
        assertEquals(2, inBackground(() -> dao.loadAllByIds(new String[]{"st1", "st2", "st3"})).size());
    }

    @Test
    public void missingSupervisorOrNobodySignedInEndsInError() throws Exception {
        FirebaseDatabase.getInstance().getReference().child("minikids/supervisors/sup1").setValue(null);
        refresh();
        assertTrue(events.get(0) instanceof IllegalStateException);
        // The supervisor node is already gone when the uid is cleared, so the two refreshes fail
        // with different exceptions.
        System.clearProperty("firebase.uid");
        refresh();
        assertTrue(events.get(1) instanceof NullPointerException);
    }
}
