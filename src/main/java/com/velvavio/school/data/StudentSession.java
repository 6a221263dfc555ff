/*
 * One session entry for a student, from getClassSection. It carries classId and sectionId as plain
 * strings alongside nested class, section, session and class-section objects, and the two sets of
 * ids come from separate keys that are never checked against each other. A nested object missing
 * from the reply is null.
 */
package com.velvavio.school.data;

public class StudentSession {
    private String id;
    private String studentId;
    private String classId;
    private String sectionId;
    private ClassData classData;
    private SectionData sectionData;
    private SessionData sessionData;
    private ClassSectionData classSecData;

    public String getId() {
        return id;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getClassId() {
        return classId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public ClassData getClassData() {
        return classData;
    }

    public SectionData getSectionData() {
        return sectionData;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public ClassSectionData getClassSecData() {
        return classSecData;
    }
}
