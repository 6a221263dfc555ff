/*
 * Reply of getStudentFeeTest, split into five lists that Gson fills from keys named exactly like
 * the fields. Any list the server leaves out stays null rather than empty, so callers must check
 * before iterating.
 */
package com.velvavio.school.data;

import java.util.List;

public class FeesModel {
    private List<StudentFee> studentFees;
    private List<Miscellaneous> miscellaneousFees;
    private List<StudentFeeBalance> studentFeesBalance;
    private List<RouteFees> routeFees;
    private List<HostelFees> hostelFees;

    public List<StudentFee> getStudentFees() {
        return studentFees;
    }

    public List<Miscellaneous> getMiscellaneousFees() {
        return miscellaneousFees;
    }

    public List<StudentFeeBalance> getStudentFeesBalance() {
        return studentFeesBalance;
    }

    public List<RouteFees> getRouteFees() {
        return routeFees;
    }

    public List<HostelFees> getHostelFees() {
        return hostelFees;
    }
}
