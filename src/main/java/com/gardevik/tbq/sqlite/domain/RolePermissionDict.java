/*
 * Pairs an ID with a description, with a toString that prints both.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class RolePermissionDict implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Integer, so it stays null until set.
     */
    private Integer ID;
    private String Description;

    public RolePermissionDict() {

    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer iD) {
        ID = iD;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    @Override
    public String toString() {
        return "RolePermissionDict [ID=" + ID + ", Description=" + Description + "]";
    }
}
