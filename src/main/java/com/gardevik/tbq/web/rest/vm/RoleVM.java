/*
 * A plain bean with a getter and setter for each of its four fields and no checks of its own.
 */
package com.gardevik.tbq.web.rest.vm;

import java.util.Map;

/**
 * A role as the web API sends and receives it.
 */
public class RoleVM {
    /**
     * A plain int, so it reads as 0 when never set, while roleType is an Integer and stays null.
     */
    private int id;
    private String description;
    /**
     * Maps names to Integer values, and the setter keeps the map it receives rather than a copy.
     */
    private Map<String, Integer> permissions;
    private Integer roleType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, Integer> getPermissions() {
        return permissions;
    }

    public void setPermissions(Map<String, Integer> permissions) {
        this.permissions = permissions;
    }

    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }

}
