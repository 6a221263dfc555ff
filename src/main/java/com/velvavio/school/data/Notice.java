/*
 * One notice with title, message and date, all kept as the server's strings.
 */
package com.velvavio.school.data;

public class Notice {
    private String title;
    private String message;
    private String date;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
