/*
 * Gson wrapper for getExamResult, holding one SubjectResult per subject.
 */
package com.velvavio.school.data;

import java.util.List;

public class ExamResultModel {
    private List<SubjectResult> subjects;

    public List<SubjectResult> getSubjects() {
        return subjects;
    }
}
