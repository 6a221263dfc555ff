/*
 * One subject's mark and maximum, both doubles, so fractional marks decode without error.
 */
package com.velvavio.school.data;

public class SubjectResult {
    private String subject;
    private double marks;
    private double maxMarks;

    public String getSubject() {
        return subject;
    }

    public double getMarks() {
        return marks;
    }

    public double getMaxMarks() {
        return maxMarks;
    }
}
