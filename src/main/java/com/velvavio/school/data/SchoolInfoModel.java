/*
 * getSchoolInfo returns the details wrapped in a list, which stays null if the key is absent.
 */
package com.velvavio.school.data;

import java.util.List;

public class SchoolInfoModel {
    private List<SchoolInfo> schoolInfo;

    public List<SchoolInfo> getSchoolInfo() {
        return schoolInfo;
    }
}
