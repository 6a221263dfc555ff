/*
 * One attendance day as sent by the server, with its date, type id and type label all kept as
 * strings.
 */
package com.velvavio.school.data;

public class Attendances {
    private String date;
    private String attendenceTypeId;
    private String type;

    public String getDate() {
        return date;
    }

    public String getAttendenceTypeId() {
        return attendenceTypeId;
    }

    public String getType() {
        return type;
    }
}
