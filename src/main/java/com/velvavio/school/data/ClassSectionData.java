/*
 * Holds the classSecid value nested inside a StudentSession.
 */
package com.velvavio.school.data;

public class ClassSectionData {
    private String classSecid;

    public String getClassSecid() {
        return classSecid;
    }
}
