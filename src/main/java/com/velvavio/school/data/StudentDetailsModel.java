/*
 * Reply of getClassSection: the student's session records plus lastStudentSessionId, a separate
 * string Gson reads from its own key.
 */
package com.velvavio.school.data;

import java.util.List;

public class StudentDetailsModel {
    private List<StudentSession> studentSession;
    private String lastStudentSessionId;

    public List<StudentSession> getStudentSession() {
        return studentSession;
    }

    public String getLastStudentSessionId() {
        return lastStudentSessionId;
    }
}
