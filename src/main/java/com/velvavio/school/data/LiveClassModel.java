/*
 * One live class from getLiveClasses. Every field, including the date, start time and duration in
 * minutes, stays a string, so any arithmetic on the duration needs a parse first. meetingUrl is
 * kept exactly as received, with no checks on its form.
 */
package com.velvavio.school.data;

public class LiveClassModel {
    private String id;
    private String title;
    private String description;
    private String classDate;
    private String startTime;
    private String durationMinutes;
    private String meetingUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getClassDate() {
        return classDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDurationMinutes() {
        return durationMinutes;
    }

    public String getMeetingUrl() {
        return meetingUrl;
    }
}
