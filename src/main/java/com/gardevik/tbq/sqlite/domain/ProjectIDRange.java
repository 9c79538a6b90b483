/*
 * Holds one record that ties a project, a user and a client id to a span given by MinID and MaxID.
 * It has getters and setters and a toString that lists every field.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class ProjectIDRange implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integers, so each field stays null until set and toString prints "null" for it.
     */
    private Integer ID;
    private Integer ProjectID;
    private Integer UserID;
    /**
     * The bounds are stored as given, and nothing here checks their order.
     */
    private Integer MinID;
    private Integer MaxID;
    private String ClientID;

    public ProjectIDRange() {

    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer iD) {
        ID = iD;
    }

    public Integer getProjectID() {
        return ProjectID;
    }

    public void setProjectID(Integer projectID) {
        ProjectID = projectID;
    }

    public Integer getUserID() {
        return UserID;
    }

    public void setUserID(Integer userID) {
        UserID = userID;
    }

    public Integer getMinID() {
        return MinID;
    }

    public void setMinID(Integer minID) {
        MinID = minID;
    }

    public Integer getMaxID() {
        return MaxID;
    }

    public void setMaxID(Integer maxID) {
        MaxID = maxID;
    }

    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String clientID) {
        ClientID = clientID;
    }

    @Override
    public String toString() {
        return "ProjectIDRange [ID=" + ID + ", ProjectID=" + ProjectID + ", UserID=" + UserID + ", MinID=" + MinID + ", MaxID=" + MaxID + ", ClientID=" + ClientID + "]";
    }
}
