/*
 * Holds one user record: id, name, email, password, picture bytes, role, login flag and time,
 * licence, product version and a deleted flag. toJson builds the fastjson form without the
 * password. equals and hashCode go by ID alone. toString prints only the ID, name, email, role and
 * the deleted flag.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer ID;
    private String Name;
    private String Email;
    /**
     * Starts as an empty string rather than null, so getPassword returns "" on a fresh User until
     * a password is set.
     */
    private String Password = "";
    private byte[] Picture;
    private Integer RoleID;
    private Boolean Login;
    private Double LoginTime;
    private String License;
    private Integer UserProductVersion;
    private Boolean Deleted;

    public User() {

    }

    public Integer getID() {
        return ID;
    }

    public void setID(Integer iD) {
        ID = iD;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public byte[] getPicture() {
        return Picture;
    }

    public void setPicture(byte[] picture) {
        Picture = picture;
    }

    public Integer getRoleID() {
        return RoleID;
    }

    public void setRoleID(Integer roleID) {
        RoleID = roleID;
    }

    public Boolean getLogin() {
        return Login;
    }

    public void setLogin(Boolean login) {
        Login = login;
    }

    public Double getLoginTime() {
        return LoginTime;
    }

    public void setLoginTime(Double loginTime) {
        LoginTime = loginTime;
    }

    public String getLicense() {
        return License;
    }

    public void setLicense(String license) {
        License = license;
    }

    public Integer getUserProductVersion() {
        return UserProductVersion;
    }

    public void setUserProductVersion(Integer userProductVersion) {
        UserProductVersion = userProductVersion;
    }

    public Boolean getDeleted() {
        return Deleted;
    }

    public void setDeleted(Boolean deleted) {
        Deleted = deleted;
    }

    /**
     * Password is the one field left out, and Picture goes in as the raw byte array.
     */
    public JSONObject toJson() {
        JSONObject userJson = new JSONObject();
        userJson.put("ID", getID());
        userJson.put("Name", getName());
        userJson.put("Email", getEmail());
        userJson.put("Picture", getPicture());
        userJson.put("RoleID", getRoleID());
        userJson.put("Login", getLogin());
        userJson.put("LoginTime", getLoginTime());
        userJson.put("License", getLicense());
        userJson.put("UserProductVersion", getUserProductVersion());
        userJson.put("Deleted", getDeleted());
        return userJson;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        User other = (User) o;
        // Two users are equal only when both have the same non-null ID. For example, two Users
        // with ID 5 are equal, while a User whose ID is null equals only itself, through the this
        // == o check above.
        return ID != null && ID.equals(other.ID);
    }

    @Override
    public int hashCode() {
        // Matches equals: users with an ID hash by it and users without one hash by identity.
        // Setting the ID after the object is put in a HashSet or HashMap changes its hash, so it
        // is no longer found there.
        return ID != null ? ID.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        // Password, Picture, License and the login fields are left out of the string.
        return "User [ID=" + ID + ", Name=" + Name + ", Email=" + Email
                + ", RoleID=" + RoleID + ", Deleted=" + Deleted + "]";
    }
}
