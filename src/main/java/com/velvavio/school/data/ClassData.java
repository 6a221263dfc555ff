/*
 * Class id and name nested inside a StudentSession, both kept as the strings the server sends.
 */
package com.velvavio.school.data;

public class ClassData {
    private String id;
    private String className;

    public String getId() {
        return id;
    }

    public String getclassName() {
        return className;
    }
}
