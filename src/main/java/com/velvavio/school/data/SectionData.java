/*
 * Section id and name nested inside a StudentSession.
 */
package com.velvavio.school.data;

public class SectionData {
    private String id;
    private String section;

    public String getId() {
        return id;
    }

    public String getSection() {
        return section;
    }
}
