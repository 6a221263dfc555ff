/*
 * Miscellaneous fees arrive as two concatenated strings, one of fees and one of months; splitting
 * them into pairs is left to whoever reads this class.
 */
package com.velvavio.school.data;

public class Miscellaneous {
    private String concatenatedMiscellaneousFees;
    private String concatenatedMiscellaneousMonths;

    public String getConcatenatedMiscellaneousFees() {
        return concatenatedMiscellaneousFees;
    }

    public String getConcatenatedMiscellaneousMonths() {
        return concatenatedMiscellaneousMonths;
    }
}
