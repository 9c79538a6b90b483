/*
 * Pairs a project ID with a group ID as one link row; the accessors named ProjectGroupID read and
 * write the GroupID field.
 */
package com.gardevik.tbq.sqlite.domain;

public class ProjectGroupRelation {

	private Integer ID;
	private Integer GroupID;
	private Integer ProjectID;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer iD) {
		ID = iD;
	}

	public Integer getProjectGroupID() {
		return GroupID;
	}

	public void setProjectGroupID(Integer projectGroupID) {
		GroupID = projectGroupID;
	}

	public Integer getProjectID() {
		return ProjectID;
	}

	public void setProjectID(Integer projectID) {
		ProjectID = projectID;
	}
	
	
	
	
}
