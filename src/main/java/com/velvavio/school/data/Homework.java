/*
 * One homework item; both dates stay the strings the server sends, since nothing here parses or
 * validates them.
 */
package com.velvavio.school.data;

public class Homework {
    private String subject;
    private String homeworkDate;
    private String submitDate;
    private String description;

    public String getSubject() {
        return subject;
    }

    public String getHomeworkDate() {
        return homeworkDate;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public String getDescription() {
        return description;
    }
}
