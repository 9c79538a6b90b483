/*
 * Holds one working-time record: an ID, an email, a total working time and the day it belongs to
 * as a string. It has a toString that lists every field.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class WorkingTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer ID;
    private String Email;
    private Long TotalWorkingTime;
    /**
     * Kept as a String, and this class neither parses nor checks its format.
     */
    private String DayTime;

    public WorkingTime() {

    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer iD) {
        ID = iD;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Long getTotalWorkingTime() {
        return TotalWorkingTime;
    }

    public void setTotalWorkingTime(Long totalWorkingTime) {
        TotalWorkingTime = totalWorkingTime;
    }

    public String getDayTime() {
        return DayTime;
    }

    public void setDayTime(String dayTime) {
        DayTime = dayTime;
    }

    @Override
    public String toString() {
        return "WorkingTime [ID=" + ID + ", Email=" + Email + ", TotalWorkingTime=" + TotalWorkingTime + ", DayTime=" + DayTime + "]";
    }
}
