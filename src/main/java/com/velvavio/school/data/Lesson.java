/*
 * A lesson title paired with its subject, from the getLessons reply.
 */
package com.velvavio.school.data;

public class Lesson {
    private String subject;
    private String lesson;

    public String getSubject() {
        return subject;
    }

    public String getLesson() {
        return lesson;
    }
}
