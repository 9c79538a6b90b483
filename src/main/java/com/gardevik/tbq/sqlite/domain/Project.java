/*
 * Holds one project record as plain text and integer fields plus two per-user maps, and turns it
 * into a fastjson object for output. Callers fill it through setters. toJson reads every scalar
 * through its getter, then walks the permission map and the grade map, building each user entry
 * from the User key's own toJson and adding the map values under it. toString reuses toJson, so
 * both views stay in step when a key is added there. Only the ID stays outside the JSON body.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

public class Project implements Serializable {

	/**
	 * Boxed, so an unset ID is null; toJson leaves it out and only toString prints it.
	 */
	private Integer ID;
	private String Description;
	private String Type;
	private String CreateDate;//create_date
	private String LastModifyDate;
	private String ProjectFile;
	private String LastEditorName; //LAST_EDITOR_NAME
	private String LastEditorEmail;//LAST_EDITOR_EMAIL
	private String ProjectGUID;
	/**
	 * Amount is kept as text and copied into the JSON unchanged, so no numeric parsing or rounding
	 * happens here.
	 */
	private String Amount;
	private String CreatorName;
	private String CreatorEmail;
	/**
	 * Version and LogVersion are boxed and go into the JSON as numbers, or as null when never set.
	 */
	private Integer Version;
	private Integer LogVersion;
	private String License;
	private String AdditionalInfo;

	private String AddendumProjectGUID;	//关联的子工程的guid 
	private String ProjectState;	//项目状态 
	private Integer ProjectType;	//项目类型 
	private String TenderProjectGUID;	//项目标段ID 
	private String OriginalProjectGUID;		//原始工程的标识符
	private String ProjectInfo;   //对项目类型、标段id、子工程id等信息的标识

	public String getProjectInfo() {
		return ProjectInfo;
	}

	public void setProjectInfo(String projectInfo) {
		ProjectInfo = projectInfo;
	}

	public String getProjectState() {
		return ProjectState;
	}

	public void setProjectState(String projectState) {
		ProjectState = projectState;
	}

	public Integer getProjectType() {
		return ProjectType;
	}

	public void setProjectType(Integer projectType) {
		ProjectType = projectType;
	}

	public String getTenderProjectGUID() {
		return TenderProjectGUID;
	}

	public void setTenderProjectGUID(String tenderProjectGUID) {
		TenderProjectGUID = tenderProjectGUID;
	}

	public String getOriginalProjectGUID() {
		return OriginalProjectGUID;
	}

	public void setOriginalProjectGUID(String originalProjectGUID) {
		OriginalProjectGUID = originalProjectGUID;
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

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getLastModifyDate() {
		return LastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		LastModifyDate = lastModifyDate;
	}

	public String getProjectFile() {
		return ProjectFile;
	}

	public void setProjectFile(String projectFile) {
		ProjectFile = projectFile;
	}

	public String getProjectGUID() {
		return ProjectGUID;
	}

	public void setProjectGUID(String projectGUID) {
		ProjectGUID = projectGUID;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public Integer getVersion() {
		return Version;
	}

	public void setVersion(Integer version) {
		Version = version;
	}

	/**
	 * Returns the field itself rather than a copy, so changes a caller makes to the map show up in
	 * the next toJson.
	 */
	public Map<User, Map<ProjectPermissionDict,Integer>> getPermissions() {
		return Permissions;
	}

	public void setPermissions(Map<User, Map<ProjectPermissionDict,Integer>> permissions) {
		Permissions = permissions;
	}
	
	public Map<User, Integer> getUserGrade(){
		return UserGrade;
	}
	
	public void setUserGrade(Map<User, Integer> usergrade) {
		UserGrade = usergrade;
	}

	public Integer getLogVersion() {
		return LogVersion;
	}

	public void setLogVersion(Integer logVersion) {
		LogVersion = logVersion;
	}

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

	public String getLicense() {
		return License;
	}

	public void setLicense(String license) {
		License = license;
	}

	public String getAddendumProjectGUID() {
		return AddendumProjectGUID;
	}

	public void setAddendumProjectGUID(String addendumProjectGUID) {
		AddendumProjectGUID = addendumProjectGUID;
	}

	/**
	 * Package-private, unlike the other fields. Permissions maps each user to a set of permission
	 * entries with integer values, and UserGrade maps each user to one integer grade. Either may
	 * stay null, in which case toJson writes an empty array.
	 */
	Map<User, Map<ProjectPermissionDict,Integer>> Permissions;
	Map<User, Integer> UserGrade;

	@Override
	public String toString() {
		// Prefixes the ID because toJson never writes it.
		return "ID="+ID+","+toJson().toJSONString();
	}

	/**
	 * Builds a new JSONObject on every call, and the scalar keys match the field names. Null
	 * values are put as they are; fastjson's toJSONString drops null entries by default, so unset
	 * fields vanish from toString output.
	 */
	public JSONObject toJson(){
		JSONObject projectJson = new JSONObject();
		projectJson.put("Description", getDescription());
		projectJson.put("ProjectGUID",getProjectGUID());
		projectJson.put("Type",getType());
		projectJson.put("CreatorName",getCreatorName());
		projectJson.put("CreatorEmail",getCreatorEmail());
		projectJson.put("CreateDate",getCreateDate());
		projectJson.put("LastEditorName",getLastEditorName());
		projectJson.put("LastEditorEmail",getLastEditorEmail());
		projectJson.put("LastModifyDate",getLastModifyDate());
		projectJson.put("Amount",getAmount());
		projectJson.put("Version",getVersion());
		projectJson.put("LogVersion",getLogVersion());
		projectJson.put("License",getLicense());
		projectJson.put("AdditionalInfo",getAdditionalInfo());
		projectJson.put("AddendumProjectGUID",getAddendumProjectGUID());
		projectJson.put("ProjectState",getProjectState());
		projectJson.put("ProjectType",getProjectType());
		projectJson.put("TenderProjectGUID",getTenderProjectGUID());
		projectJson.put("OriginalProjectGUID",getOriginalProjectGUID());
		projectJson.put("ProjectInfo",getProjectInfo());

		// Each user becomes one object from its own toJson, with a Permission array added. Each
		// permission is a separate one-key object keyed by the dict entry's getDescription text,
		// so a user holding two entries with values 1 and 0 yields
		// Permission:[{descA:1},{descB:0}].
		JSONArray usersJson = new JSONArray();
		// A null map still gives an empty users array, so the key is always present.
		if (getPermissions()!=null) {
			for (Map.Entry<User, Map<ProjectPermissionDict, Integer>> p : getPermissions().entrySet()) {
				JSONObject userJson = p.getKey().toJson();
				Map<ProjectPermissionDict, Integer> ps = p.getValue();
				JSONArray permsJson = new JSONArray();
				for (Map.Entry<ProjectPermissionDict, Integer> ppd : ps.entrySet()) {
					JSONObject permJson = new JSONObject();
					String perm = ppd.getKey().getDescription();
					permJson.put(perm, ppd.getValue());
					permsJson.add(permJson);
				}
				userJson.put("Permission", permsJson);
				usersJson.add(userJson);
			}
		}
		projectJson.put("users", usersJson);

		// Grades go in their own array, under RoleGrade. A user present in both maps appears once
		// under users and once under usergrades, each time built by a separate toJson call on that
		// user.
		JSONArray userGradeJson = new JSONArray();
		if (getUserGrade()!=null)
		{
			for (Map.Entry<User, Integer> p : getUserGrade().entrySet()) {
				JSONObject userJson = p.getKey().toJson();
				userJson.put("RoleGrade",p.getValue());
				userGradeJson.add(userJson);
			}
		}
		projectJson.put("usergrades",userGradeJson);

		return projectJson;
	}

	public String getAdditionalInfo() {
		return AdditionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		AdditionalInfo = additionalInfo;
	}
}
