/*
 * Holds one link row tying a role ID to a permission ID with an integer value. Fields are boxed
 * and stay null until set.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class RolePermissionRelation implements Serializable {
	
	private Integer ID;
	private Integer RoleID;
	
	private Integer RolePermissionID;
	
	private Integer Permission;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer iD) {
		ID = iD;
	}
	

	public Integer getRoleID() {
		return RoleID;
	}

	public void setRoleID(Integer roleID) {
		RoleID = roleID;
	}

	public Integer getRolePermissionID() {
		return RolePermissionID;
	}

	public void setRolePermissionID(Integer rolePermissionID) {
		RolePermissionID = rolePermissionID;
	}

	public Integer getPermission() {
		return Permission;
	}

	public void setPermission(Integer permission) {
		this.Permission = permission;
	}

	@Override
	public String toString() {
		// Prints all four fields, ID included, in a bracketed list; unset fields show as null.
		return "RolePermissionRelation [ID=" + ID + ", RoleID=" + RoleID
				+ ", RolePermissionID=" + RolePermissionID + ", Permission="
				+ Permission + "]";
	}
	
	
}
