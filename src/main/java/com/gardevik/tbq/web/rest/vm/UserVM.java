package com.gardevik.tbq.web.rest.vm;

/**
 * A user's role change as the web API receives it.
 */
public class UserVM {
    private Integer id;
    private Integer roleId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

}
