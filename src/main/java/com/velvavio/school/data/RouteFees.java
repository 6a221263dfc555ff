/*
 * One route fee line, shaped like HostelFees, with its fare held as a whole-number int.
 */
package com.velvavio.school.data;

public class RouteFees {
    private int fareAmount;
    private String routeCreate;
    private String routeDelete;

    public int getFareAmount() {
        return fareAmount;
    }

    public String getRouteCreate() {
        return routeCreate;
    }

    public String getRouteDelete() {
        return routeDelete;
    }
}
