/*
 * One fee row, decoded by Gson and then changed by callers through its setters. The amount, the
 * paid flag and the paid and deducted amounts can be overwritten after decoding. setCalculation
 * stores four derived figures in transient fields that Gson neither reads nor writes. Money is
 * held in whole int units, so a fractional value in the reply makes Gson fail the whole call.
 */
package com.velvavio.school.data;

public class StudentFee {
    private String name;
    private String code;
    private int amount;
    private int feeGroupsId;
    private int monthsFeeGroupId;
    // Without miscellaneous data the screens take this 1 back off the amount.
    private int miscellaneous = 1;
    private String dueDate;
    private boolean paid;
    private int fineAmount;
    private String amountDetail;
    /**
     * assigned_discount keeps its snake_case JSON key and, unlike amount, has no setter.
     */
    private int assigned_discount;
    private int paidAmount;
    private int deductedAmount;
    // The figures StudentFeesActivity works out for the row.
    private transient int baseAmount, appliedFine, appliedDiscount, balance;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getFeeGroupsId() {
        return feeGroupsId;
    }

    public int getMonthsFeeGroupId() {
        return monthsFeeGroupId;
    }

    public void setMonthsFeeGroupId(int monthsFeeGroupId) {
        this.monthsFeeGroupId = monthsFeeGroupId;
    }

    public int getMiscellaneous() {
        return miscellaneous;
    }

    public void setMiscellaneous(int miscellaneous) {
        this.miscellaneous = miscellaneous;
    }

    public String getDueDate() {
        return dueDate;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getFineAmount() {
        return fineAmount;
    }

    public String getAmountDetail() {
        return amountDetail;
    }

    public int getAssigned_discount() {
        return assigned_discount;
    }

    public int getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(int paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setDeductedAmount(int deductedAmount) {
        this.deductedAmount = deductedAmount;
    }

    /**
     * Sets all four figures in one call so they always change together; a freshly decoded row has
     * all four at 0 until this runs.
     */
    public void setCalculation(int baseAmount, int appliedFine, int appliedDiscount, int balance) {
        this.baseAmount = baseAmount;
        this.appliedFine = appliedFine;
        this.appliedDiscount = appliedDiscount;
        this.balance = balance;
    }

    public int getBaseAmount() {
        return baseAmount;
    }

    public int getAppliedFine() {
        return appliedFine;
    }

    public int getAppliedDiscount() {
        return appliedDiscount;
    }

    public int getBalance() {
        return balance;
    }
}
