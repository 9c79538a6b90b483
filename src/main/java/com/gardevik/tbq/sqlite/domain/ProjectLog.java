/*
 * Holds one log entry: the project and user it belongs to, a version number and the log text, with
 * a toString that lists every field.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class ProjectLog implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer ID;
    private Integer ProjectID;
    private Integer UserID;
    /**
     * Stored as given; this class neither compares nor increments versions.
     */
    private Integer Version;
    private String Log;

    public ProjectLog() {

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

    public Integer getVersion() {
        return Version;
    }

    public void setVersion(Integer version) {
        Version = version;
    }

    public String getLog() {
        return Log;
    }

    public void setLog(String log) {
        Log = log;
    }

    @Override
    public String toString() {
        // The whole Log text goes into the string, so a long log gives long output.
        return "ProjectLog [ID=" + ID + ", ProjectID=" + ProjectID + ", UserID=" + UserID + ", Version=" + Version + ", Log=" + Log + "]";
    }
}
