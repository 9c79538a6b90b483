/*
 * Links a user to a project with a role grade, and has a toString that lists all four fields.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class ProjectUserRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer ID;
    private Integer ProjectID;
    private Integer UserID;
    /**
     * Kept as a bare number; nothing here checks it against any list of roles.
     */
    private Integer RoleGradeID;

    public ProjectUserRelation() {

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

    public Integer getRoleGradeID() {
        return RoleGradeID;
    }

    public void setRoleGradeID(Integer roleGradeID) {
        RoleGradeID = roleGradeID;
    }

    @Override
    public String toString() {
        return "ProjectUserRelation [ID=" + ID + ", ProjectID=" + ProjectID + ", UserID=" + UserID + ", RoleGradeID=" + RoleGradeID + "]";
    }
}
