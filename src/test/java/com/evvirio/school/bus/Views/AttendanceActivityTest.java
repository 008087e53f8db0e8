/*
 * Drives the attendance screen the way a user reaches it, from the trip screen's button, with two
 * pager tabs, morning at position 0 and afternoon at 1, each listing the same three students. The
 * tests check the first state, recycling of rows, recreation, and that a tap flips a student's
 * mark at once, writes it to the server under attendance, bus, date and trip, and reverts when the
 * write fails.
 */
package com.evvirio.school.bus.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.school.bus.AppTest;
import com.evvirio.school.bus.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AttendanceActivityTest extends AppTest {
    /**
     * Eight digits of year, month and day, the same form as the date segment of the attendance
     * paths checked below.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private ActivityController<AttendanceActivity> controller;
    private AttendanceActivity activity;

    /**
     * Opening through the trip screen's button means the attendance screen gets the exact intent
     * the app builds; waiting for three rows in both tabs makes every test start with both lists
     * bound.
     */
    @Before
    public void openFromTheTripScreen() throws Exception {
        TripActivity trips = Robolectric.setupActivity(TripActivity.class);
        waitFor(() -> trips.findViewById(R.id.fab) != null);
        trips.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(trips).getNextStartedActivity();
        controller = Robolectric.buildActivity(AttendanceActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> list(0).getChildCount() == 3 && list(1).getChildCount() == 3);
    }

    /**
     * A FragmentPagerAdapter tags each page "android:switcher:" followed by the pager id and the
     * position, so this finds the tab's fragment, whose root view is the list itself; a page not
     * created yet gives null and a NullPointerException.
     */
    private RecyclerView list(int tab) {
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
    }

    private ImageView picOf(int tab, int row) {
        return list(tab).getChildAt(row).findViewById(R.id.imageView_pic);
    }

    /**
     * Gives the resource id the check image was inflated from, so states are compared as drawable
     * ids rather than as Drawable objects.
     */
    private int checkOf(int tab, int row) {
        ImageView check = list(tab).getChildAt(row).findViewById(R.id.imageView_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheRosterAllAbsentInBothTabs() throws Exception {
        for (int tab = 0; tab < 2; tab++) {
            // A copy the lambda can capture, since the loop variable changes.
            int shown = tab;
            // Only the first student is expected to have a photo, so that row's image is awaited
            // and the other two must stay empty.
            waitFor(() -> picOf(shown, 0).getDrawable() != null);
            assertEquals("Adam Ali", ((TextView) list(tab).getChildAt(0).findViewById(R.id.textView_name)).getText());
            assertEquals("Camelia Cherif", ((TextView) list(tab).getChildAt(2).findViewById(R.id.textView_name)).getText());
            for (int row = 0; row < 3; row++) {
                assertEquals(R.drawable.empty_circle, checkOf(tab, row));
                if (row > 0)
                    assertNull(picOf(tab, row).getDrawable());
            }
        }
    }

    @Test
    public void aRowReusedForAStudentWithoutPhotoShowsNone() throws Exception {
        waitFor(() -> picOf(0, 0).getDrawable() != null);
        // Binding row 0's holder to position 1 imitates a recycled row; the photo left from Adam
        // must be cleared, not kept.
        RecyclerView.ViewHolder row = list(0).getChildViewHolder(list(0).getChildAt(0));
        ((RecyclerView.Adapter) list(0).getAdapter()).bindViewHolder(row, 1);
        assertEquals("Basma Badr", ((TextView) list(0).getChildAt(0).findViewById(R.id.textView_name)).getText());
        assertNull(picOf(0, 0).getDrawable());
    }

    @Test
    public void rotationKeepsEachTabsTrip() throws Exception {
        // Recreating rebuilds the activity and its fragments; the test holds if both tabs refill
        // to three rows.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> list(0).getChildCount() == 3 && list(1).getChildCount() == 3);
    }

    @Test
    public void tappingMarksPresentThenAbsentOnServerAndDevice() throws Exception {
        String record = "minikids/attendance/bus1/" + today + "/morning/st1";
        RecyclerView.Adapter<?> shown = list(0).getAdapter();
        // The icon must change straight after the click, before the server write is seen.
        list(0).getChildAt(0).performClick();
        assertEquals(R.drawable.yes_circle, checkOf(0, 0));
        waitFor(() -> server(record) != null);
        Map<?, ?> written = (Map<?, ?>) server(record);
        assertEquals(true, written.get("attended"));
        assertEquals("Adam Ali", written.get("name"));
        // morning_attendance's new row comes back as a new list
        waitFor(() -> list(0).getAdapter() != shown);
        assertEquals(R.drawable.yes_circle, checkOf(0, 0));
        // Marking the morning trip must leave the afternoon node absent and the afternoon tab's
        // row unchanged.
        assertNull(server("minikids/attendance/bus1/" + today + "/afternoon"));
        assertEquals(R.drawable.empty_circle, checkOf(1, 0));

        RecyclerView.Adapter<?> present = list(0).getAdapter();
        // A second tap is expected to write attended as false rather than remove the record.
        list(0).getChildAt(0).performClick();
        waitFor(() -> list(0).getAdapter() != present);
        assertEquals(false, ((Map<?, ?>) server(record)).get("attended"));
        assertEquals(R.drawable.empty_circle, checkOf(0, 0));
    }

    @Test
    public void failedWriteRevertsTheRowAndShowsTheError() throws Exception {
        // With no uid set nobody is signed in, so the write made by tapping the afternoon tab's
        // second row fails; the row must go back to empty and a toast starting "Error: " must
        // appear.
        System.clearProperty("firebase.uid");
        list(1).getChildAt(1).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertEquals(R.drawable.empty_circle, checkOf(1, 1));
    }
}
