/*
 * A named balance group whose amount is a double, unlike the int amounts of the StudentFee rows it
 * lists.
 */
package com.velvavio.school.data;

import java.util.List;

public class StudentFeeBalance {
    private String name;
    private double amount;
    private List<StudentFee> studentFeesBalanceMaster;

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public List<StudentFee> getStudentFeesBalanceMaster() {
        return studentFeesBalanceMaster;
    }
}
