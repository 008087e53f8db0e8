/*
 * Afternoon attendance rows, kept in their own table with Attendance's columns.
 */
package com.evvirio.school.bus.Models.Entities;

import android.arch.persistence.room.Entity;

@Entity(tableName = "afternoon_attendance")
public class AfternoonAttendance extends Attendance {
}
