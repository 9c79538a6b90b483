/*
 * Holds one link row giving a project-user ID, a permission ID and the integer value granted. All
 * fields are boxed and stay null until set.
 */
package com.gardevik.tbq.sqlite.domain;

import java.io.Serializable;

public class ProjectPermissionRelation  implements Serializable {
	private Integer ID;
	private Integer ProjectUserID;
	private Integer ProjectPermissionID;
	private Integer Permission;
	
	public Integer getID() {
		return ID;
	}
	public void setID(Integer iD) {
		ID = iD;
	}
	public Integer getProjectUserID() {
		return ProjectUserID;
	}
	public void setProjectUserID(Integer projectUserID) {
		ProjectUserID = projectUserID;
	}
	public Integer getProjectPermissionID() {
		return ProjectPermissionID;
	}
	public void setProjectPermissionID(Integer projectPermissionID) {
		ProjectPermissionID = projectPermissionID;
	}
	
	/**
	 * Leaves ID out and prints null for any unset field, so two rows that differ only in ID print
	 * the same text.
	 */
	@Override
	public String toString(){
		return "ProjectUserID="+getProjectUserID()+",ProjectPermissionID="+getProjectPermissionID()+",Permission="+getPermission();
	}
	
	public Integer getPermission() {
		return Permission;
	}
	public void setPermission(Integer permission) {
		this.Permission = permission;
	}
	
}
