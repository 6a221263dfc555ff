/*
 * One timetable slot; day and time stay strings, with no ordering or parsing here.
 */
package com.velvavio.school.data;

public class TimeTable {
    private String day;
    private String subject;
    private String time;

    public String getDay() {
        return day;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }
}
