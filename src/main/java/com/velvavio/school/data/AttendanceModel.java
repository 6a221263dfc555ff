/*
 * Gson wrapper for the attendance reply; the list stays null when the JSON lacks
 * studentAttendance.
 */
package com.velvavio.school.data;

import java.util.List;

public class AttendanceModel {
    private List<Attendances> studentAttendance;

    public List<Attendances> getStudentAttendance() {
        return studentAttendance;
    }
}
