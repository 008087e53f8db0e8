/*
 * Morning attendance rows, kept in their own table with Attendance's columns.
 */
package com.evvirio.school.bus.Models.Entities;

import android.arch.persistence.room.Entity;

@Entity(tableName = "morning_attendance")
public class MorningAttendance extends Attendance {
}
