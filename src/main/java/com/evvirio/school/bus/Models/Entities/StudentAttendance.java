/*
 * Adds the per-trip attended flag to the student columns for the attendance lists.
 */
package com.evvirio.school.bus.Models.Entities;

/**
 * A roster student with its attended state for one trip and day, as the attendance DAOs' getAll
 * fills it.
 */
public class StudentAttendance extends Student {
    private boolean attended;

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }
}
