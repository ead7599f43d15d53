/*
 * Holds one answer row: who gave it (company, clock and employee), when it was given (split into
 * year, month, day, hour, minutes and seconds), the question id, and the answer as both an int and
 * a double. Every field except id is set only through the constructor. id is changed only by
 * setId, and the class has no getter for it, so the value can be written but never read back here.
 */
package com.galleto.android.dbmodel;

/**
 * employee feedback table rows: one employee's answer to one feedback question. Maps directly to
 * employee_feedback table columns.
 */
public final class FeedbackAnswer {
    private int id;
    private int companyId;
    private int clockId;
    private int employeeId;
    private short year;
    private short month;
    private short day;
    private short hour;
    private short minutes;
    private short seconds;
    private int questionId;
    /**
     * Both answer forms are kept side by side; the constructor stores both as given without
     * choosing between them.
     */
    private int answer;
    private double doubleAnswer;

    /**
     * The id stays 0 until setId is called.
     */
    public FeedbackAnswer(int companyId, int clockId, int employeeId,
            short year, short month, short day,
            short hour, short minutes, short seconds,
            int questionId, int answer, double doubleAnswer) {
        this.companyId = companyId;
        this.clockId = clockId;
        this.employeeId = employeeId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minutes = minutes;
        this.seconds = seconds;
        this.questionId = questionId;
        this.answer = answer;
        this.doubleAnswer = doubleAnswer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getClockId() {
        return clockId;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public short getYear() {
        return year;
    }

    public short getMonth() {
        return month;
    }

    public short getDay() {
        return day;
    }

    public short getHour() {
        return hour;
    }

    public short getMinutes() {
        return minutes;
    }

    public short getSeconds() {
        return seconds;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getAnswer() {
        return answer;
    }

    public double getDoubleAnswer() {
        return doubleAnswer;
    }
}
