/*
 * Opens the trip screen once, for a human to look at: it waits a fixed two seconds rather than for
 * a condition, then prints every visible text and renders the whole window to a PNG file.
 */
package com.evvirio.school.bus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.school.bus.Views.TripActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher activity under Robolectric, with the server data named by
 * -Dfirebase.data and the supervisor -Dfirebase.uid (see README), prints the texts on the screen
 * and saves target/screenshot.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTest.host(RuntimeEnvironment.getApplication());
        TripActivity activity = Robolectric.setupActivity(TripActivity.class);
        View screen = activity.getWindow().getDecorView();
        // the roster comes from the server, then from Room on a background thread
        long shown = System.currentTimeMillis() + 2000;
        // waitFor serves only as a delay here; its condition turns true once the clock passes the
        // deadline, giving background loads time to reach the screen.
        AppTest.waitFor(() -> System.currentTimeMillis() > shown);
        print(screen);
        // The bitmap takes the window's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Walks the tree depth first; a view that is hidden or has no visible rectangle on screen is
     * skipped with all of its children.
     */
    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
