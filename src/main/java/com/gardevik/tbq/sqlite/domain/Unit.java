/*
 * Holds one unit entry tied to a user ID with a display order, and renders the unit, its
 * description and the order as fastjson.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Unit implements Serializable {
	/**
	 * Primitive ints default to 0, so OrderNumber appears as 0 in the JSON when never set.
	 */
	private int ID;
	private int UserID;
	private int OrderNumber;
	private String Unit;
	private String UnitDescription;


	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public int getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		OrderNumber = orderNumber;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public String getUnitDescription() {
		return UnitDescription;
	}

	public void setUnitDescription(String unitDescription) {
		UnitDescription = unitDescription;
	}

	/**
	 * ID and UserID are left out; only the three display fields are written.
	 */
	public JSONObject toJson(){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Unit",getUnit());
		jsonObject.put("UnitDescription",getUnitDescription());
		jsonObject.put("OrderNumber",getOrderNumber());
		return jsonObject;
	}
}
