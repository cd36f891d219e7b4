/*
 * Plain holder for one day; isStatus exposes status as a bean-style getter for callers that do not
 * read the field.
 */
package cn.calnolor.memory.bean;

/**
 * One day cell of the sign-in calendar. status is true for days of the shown month and false for
 * the padding days of the neighbouring months; isSign marks a day the server reports as signed.
 * time is the day's start in seconds.
 */
public class CalendarBean {
    public String displayTime;
    public long time;
    public boolean status;
    public boolean isSign;

    public boolean isStatus() {
        return status;
    }
}
