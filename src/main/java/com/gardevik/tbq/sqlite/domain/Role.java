/*
 * Holds a role with its users and a name-to-value permission map, and renders it as fastjson. The
 * ID is left out of the JSON, so only toString shows it.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Role implements Serializable {

	private Integer ID;
	private String Description;
	private List<User> Users;
	/**
	 * Keyed by permission name text, whereas Project keys its inner maps by dict objects.
	 */
	private Map<String,Integer> Permissions;
	private Integer RoleType;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer iD) {
		ID = iD;
	}

	public String getDescription() {
		return Description;
	}
	
	public Integer getRoleType() {
		return RoleType;
	}
	
	public void setRoleType(Integer roleType) {
		RoleType = roleType;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public List<User> getUsers() {
		return Users;
	}

	public void setUsers(List<User> users) {
		Users = users;
	}

	public Map<String, Integer> getPermissions() {
		return Permissions;
	}

	public void setPermissions(Map<String, Integer> permissions) {
		Permissions = permissions;
	}

	@Override
	public String toString() {
		return "ID="+ID+",Description="+Description+toJson().toJSONString();
	}
	
	public JSONObject toJson(){
		JSONObject roleJson = new JSONObject();
		roleJson.put("Description", getDescription());
		roleJson.put("RoleType",getRoleType());

		// All permissions go into one object wrapped in a one-element array, so {a:1,b:2} becomes
		// Permission:[{a:1,b:2}]. A null map gives an empty array instead.
		JSONArray permsJson = new JSONArray();
		if (getPermissions()!=null) {
			JSONObject permJson = new JSONObject();
			for (Map.Entry<String, Integer> p : getPermissions().entrySet()) {
				permJson.put(p.getKey(), p.getValue());
			}
			permsJson.add(permJson);
		}
		roleJson.put("Permission", permsJson);

		JSONArray usersJson = new JSONArray();
		// Users keep list order, and each is rendered by its own toJson; a null list gives an
		// empty users array.
		if (getUsers()!=null) {
			for (User u : getUsers()) {
				usersJson.add(u.toJson());
			}
		}
		roleJson.put("users", usersJson);
		return roleJson;
	}

}
