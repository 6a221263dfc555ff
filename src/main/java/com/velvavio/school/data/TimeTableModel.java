/*
 * Gson wrapper for getTimeTable; the lower-case key timetable matches the field.
 */
package com.velvavio.school.data;

import java.util.List;

public class TimeTableModel {
    private List<TimeTable> timetable;

    public List<TimeTable> getTimetable() {
        return timetable;
    }
}
