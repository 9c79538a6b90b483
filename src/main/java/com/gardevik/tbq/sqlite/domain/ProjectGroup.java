/*
 * Holds one project group row and converts it to and from fastjson objects. The two static
 * factories build groups from incoming JSON and stamp times from the current clock through the
 * shared dateFormat. The create and update payloads differ in which fields they fill.
 * getGroupToJson writes the group back out, with the stored Name under Description.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProjectGroup {
	
	private Integer ID ;

	private String Name;
	private String CreatorName;
	  private String CreatorEmail;
	  private String CreateDate ;//create_date
	  private String LastEditorName; //LAST_EDITOR_NAME
	  private String LastEditorEmail;//LAST_EDITOR_EMAIL
	  private String LastModifyDate;
	  
	  /**
	   * Minute precision: two stamps taken within the same minute format to equal text. Both
	   * factories use this one instance.
	   */
	  public static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	  public static Object lock = new Object();  
	  
	public String getCreatorName() {
		return CreatorName;
	}

	public void setCreatorName(String creatorName) {
		CreatorName = creatorName;
	}

	public String getCreatorEmail() {
		return CreatorEmail;
	}

	public void setCreatorEmail(String creatorEmail) {
		CreatorEmail = creatorEmail;
	}

	public String getLastEditorName() {
		return LastEditorName;
	}

	public void setLastEditorName(String lastEditorName) {
		LastEditorName = lastEditorName;
	}

	public String getLastEditorEmail() {
		return LastEditorEmail;
	}

	public void setLastEditorEmail(String lastEditorEmail) {
		LastEditorEmail = lastEditorEmail;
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

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	
	public void setLastModifyDate(String lastModifyDate) {
		LastModifyDate = lastModifyDate;
	}

	public String getLastModifyDate() {
		return LastModifyDate;
	}
	
	public JSONObject toGroupJson(List<Project> projects) {
		return getGroupToJson();
	}
	
	public JSONObject getGroupToJson(){

		JSONObject groupJson = new JSONObject();
		// The same ID is written under two keys, nGroupID and ID, so readers of either key get one
		// value.
		groupJson.put("nGroupID", getID());
		groupJson.put("ID", getID());
		groupJson.put("Description", getName());
		groupJson.put("CreateDate",getCreateDate());
		groupJson.put("CreatorEmail",getCreatorEmail());
		groupJson.put("CreatorName",getCreatorName());
		groupJson.put("LastEditorEmail",getLastEditorEmail());
		groupJson.put("LastEditorName",getLastEditorName());
		groupJson.put("LastModifyDate",getLastModifyDate());
		return groupJson;
	}

	/**
	 * For a new group. The creator fields from the JSON also fill the last-editor fields, and one
	 * timestamp, taken once, serves as both CreateDate and LastModifyDate, so the two always
	 * match. Keys the JSON lacks leave the matching field null, since fastjson's getters return
	 * null for absent keys.
	 */
	public static ProjectGroup insertGroupFromJson(JSONObject jsonGroup) {
		String date = dateFormat.format(new Date().getTime());
		ProjectGroup projectGroup = new ProjectGroup();
		projectGroup.setID(jsonGroup.getInteger("ID"));
		projectGroup.setName(jsonGroup.getString("Name"));
		projectGroup.setCreateDate(date);
		projectGroup.setCreatorEmail(jsonGroup.getString("CreatorEmail"));
		projectGroup.setCreatorName(jsonGroup.getString("CreatorName"));
		projectGroup.setLastEditorEmail(jsonGroup.getString("CreatorEmail"));
		projectGroup.setLastEditorName(jsonGroup.getString("CreatorName"));
		projectGroup.setLastModifyDate(date);

		return projectGroup;
	}
	
	
	/**
	 * For an edit. Reads the last-editor keys instead of the creator keys and stamps only
	 * LastModifyDate. CreateDate and both creator fields stay null on the returned object.
	 */
	public static ProjectGroup updateGroupFromJson(JSONObject jsonGroup) {
		ProjectGroup projectGroup = new ProjectGroup();
		projectGroup.setID(jsonGroup.getInteger("ID"));
		projectGroup.setName(jsonGroup.getString("Name"));
		projectGroup.setLastEditorEmail(jsonGroup.getString("LastEditorEmail"));
		projectGroup.setLastEditorName(jsonGroup.getString("LastEditorName"));
		projectGroup.setLastModifyDate(dateFormat.format(new Date().getTime()));

		return projectGroup;
	}
}
