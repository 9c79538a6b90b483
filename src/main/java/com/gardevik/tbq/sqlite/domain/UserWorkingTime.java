/*
 * Pairs a user's email and name with a total working time. Unlike WorkingTime, it has no ID and
 * does not implement Serializable.
 */
package com.gardevik.tbq.sqlite.domain;

public class UserWorkingTime {

    private String Email;
    private String Name;
    /**
     * Boxed, so it stays null until set rather than reading as 0.
     */
    private Long TotalWorkingTime;

    public UserWorkingTime() {

    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Long getTotalWorkingTime() {
        return TotalWorkingTime;
    }

    public void setTotalWorkingTime(Long totalWorkingTime) {
        TotalWorkingTime = totalWorkingTime;
    }
}
