/*
 * Holds one logged working-time entry: an ID, an email, the time worked and when the entry was
 * created as a string. It has a toString that lists every field.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class WorkingTimeLog implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer ID;
    private String Email;
    private Long WorkingTime;
    /**
     * Kept as a String, and this class neither parses nor checks its format.
     */
    private String CreateTime;

    public WorkingTimeLog() {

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

    public Long getWorkingTime() {
        return WorkingTime;
    }

    public void setWorkingTime(Long workingTime) {
        WorkingTime = workingTime;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    @Override
    public String toString() {
        return "WorkingTimeLog [ID=" + ID + ", Email=" + Email + ", WorkingTime=" + WorkingTime + ", CreateTime=" + CreateTime + "]";
    }
}
