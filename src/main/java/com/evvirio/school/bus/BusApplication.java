/*
 * Holds the application context in a static field from onCreate on, so that code without a context
 * of its own can reach one through getContext().
 */
package com.evvirio.school.bus;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that have no context of their own (the Room
 * database, the location service, the adapters' toasts).
 */
public class BusApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null until onCreate has run, so getContext() called before the application is
        // created returns null.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
