/*
 * One hostel fee line; fareAmount is an int, so a fractional value in the reply makes Gson fail
 * the whole call.
 */
package com.velvavio.school.data;

public class HostelFees {
    private int fareAmount;
    private String hostelCreate;
    private String hostelDelete;

    public int getFareAmount() {
        return fareAmount;
    }

    public String getHostelCreate() {
        return hostelCreate;
    }

    public String getHostelDelete() {
        return hostelDelete;
    }
}
