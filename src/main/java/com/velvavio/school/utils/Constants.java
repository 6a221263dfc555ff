/*
 * Holds the server base address and the key names under which the app keeps values in shared
 * preferences through Utility. Each key's string equals its field name, so renaming a field still
 * reads old data, but changing a string orphans values already saved.
 */
package com.velvavio.school.utils;

public class Constants {
    // The one setting that points the app at its server (by default the stand-in in stubs/ on this machine).
    public static String schoolUrl = "http://localhost:8080/";

    /**
     * The tests read this key back as the chosen child's session row id, e.g. "53" after switching
     * to the second sibling.
     */
    public static final String studentSessionId = "studentSessionId";
    public static final String lastStudentSessionId = "lastStudentSessionId";
    /**
     * Cleared with the rest of the preferences when the server reports a different session, which
     * sends the user back to Login.
     */
    public static final String sessionId = "sessionId";
    public static final String session = "session";
    public static final String classDataId = "classDataId";
    /**
     * Stored once a child's class section has been fetched; the launcher waits for it to be
     * non-empty before opening the dashboard.
     */
    public static final String className = "className";
    public static final String sectionDataId = "sectionDataId";
    public static final String classSectionDataId = "classSectionDataId";
    public static final String religion = "religion";
    public static final String caste = "caste";
    public static final String routeId = "routeId";
    public static final String height = "height";
    public static final String weight = "weight";
    public static final String note = "note";
    public static final String roomNo = "roomNo";
    public static final String vehicleNo = "vehicleNo";
    public static final String vehicleModel = "vehicleModel";
    public static final String driverName = "driverName";
    public static final String driverLicence = "driverLicence";
    public static final String driverContact = "driverContact";
    public static final String vehicleRouteTitle = "vehicleRouteTitle";
    public static final String schoolName = "schoolName";
    public static final String categoryName = "categoryName";
    public static final String driver_location = "driver_location";
    public static final String prevHomeworkCount = "prevHomeworkCount";
    public static final String transport_route_created_at = "transport_route_created_at";
    public static final String transport_route_deleted_at = "transport_route_deleted_at";
    public static final String hostel_rooms_created_at = "hostel_rooms_created_at";
    public static final String hostel_rooms_deleted_at = "hostel_rooms_deleted_at";
}
