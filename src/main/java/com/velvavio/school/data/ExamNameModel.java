/*
 * Gson wrapper for getExamName; the list stays null if the reply omits examNameData.
 */
package com.velvavio.school.data;

import java.util.List;

public class ExamNameModel {
    private List<ExamNameData> examNameData;

    public List<ExamNameData> getExamNameData() {
        return examNameData;
    }
}
