/*
 * Defines the local Room database of students and morning and afternoon attendance, schema version
 * 1, with map fields stored through Converters. getDatabase builds one instance per process on
 * first use, from the application context and under the file name db. Callers reach the tables
 * through its three DAO getters.
 */
package com.evvirio.school.bus.Models.LocalStorage;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.util.Log;

import com.evvirio.school.bus.BusApplication;
import com.evvirio.school.bus.Models.Entities.AfternoonAttendance;
import com.evvirio.school.bus.Models.Entities.MorningAttendance;
import com.evvirio.school.bus.Models.Entities.Student;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.AfternoonAttendanceDao;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.MorningAttendanceDao;
import com.evvirio.school.bus.Models.LocalStorage.DAOs.StudentDao;

@Database(entities = {Student.class,
        AfternoonAttendance.class,MorningAttendance.class},
        version = 1,exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppRoomDatabase extends RoomDatabase {
    public abstract StudentDao StudentDao();
    public abstract MorningAttendanceDao MorningAttendanceDao();
    public abstract AfternoonAttendanceDao AfternoonAttendanceDao();

    private static volatile AppRoomDatabase INSTANCE;
    private static final String TAG="AppRoomDatabase";

    // Double-checked locking: the volatile field lets the unlocked check see a fully built
    // instance, and the locked recheck stops two threads from building two.
    public static AppRoomDatabase getDatabase() {
        if (INSTANCE == null) {
            synchronized (RoomDatabase.class) {
                if (INSTANCE == null) {
                    try {

                        // A failed build is only printed, so this call returns null and a later
                        // call tries again.
                        INSTANCE = Room.databaseBuilder(BusApplication.getContext(), AppRoomDatabase.class, "db").build();
                        Log.i(TAG,"constructor");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return INSTANCE;
    }
}
