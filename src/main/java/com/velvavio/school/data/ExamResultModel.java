package com.velvavio.school.data;

import java.util.List;

public class ExamResultModel {
    private String exam;
    private List<SubjectResult> subjects;

    public String getExam() {
        return exam;
    }

    public List<SubjectResult> getSubjects() {
        return subjects;
    }
}
