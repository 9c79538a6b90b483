/*
 * Holds one grade row with a description and an integer cost permission, and renders all three
 * fields, ID included, as fastjson.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class RoleGrade implements Serializable {

	private Integer ID;
	private String Description;
	private Integer CostPermission;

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

	public Integer getCostPermission() {
		return CostPermission;
	}

	public void setCostPermission(Integer costPermission) {
		this.CostPermission = costPermission;
	}

	@Override
	public String toString() {
		// ID and Description appear twice, once in the prefix and again inside the JSON text.
		return "ID="+ID+",Description="+Description+toJson().toJSONString();
	}

	public JSONObject toJson(){
		JSONObject roleJson = new JSONObject();
		roleJson.put("ID", getID());
		roleJson.put("Description", getDescription());
		roleJson.put("CostPermission",getCostPermission());
		return roleJson;
	}
}
