/*
 * Carries the three columns shared by the morning and afternoon attendance tables; the repository
 * fills subclasses of it through its setters.
 */
package com.evvirio.school.bus.Models.Entities;

import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * The columns of both attendance tables: a student's attended state on one day (yyyyMMdd).
 */
public class Attendance {
    /**
     * The student uid alone is the key column; date is an ordinary column holding the day as
     * yyyyMMdd text.
     */
    @PrimaryKey
    @NonNull
    private String studentUid;
    private String date;
    private boolean attended;

    public String getStudentUid() {
        return studentUid;
    }

    public void setStudentUid(String studentUid) {
        this.studentUid = studentUid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }
}
