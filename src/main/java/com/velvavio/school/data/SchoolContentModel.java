/*
 * Gson wrapper for getSchoolContent; the list stays null when content is absent.
 */
package com.velvavio.school.data;

import java.util.List;

public class SchoolContentModel {
    private List<SchoolContent> content;

    public List<SchoolContent> getContent() {
        return content;
    }
}
