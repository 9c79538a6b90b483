/*
 * Holds one dictionary trade entry, which has no user field, and renders its trade, description,
 * order, item type and SN as fastjson.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class TradeDict implements Serializable{
	/**
	 * The int fields default to 0 when never set, so toJson writes 0 for them rather than null.
	 */
	private int ID;
	private String Trade;
	private String Description;
	private int OrderNumber;
	private int ItemType;
	private String SN;


	public int getItemType() {
		return ItemType;
	}

	public void setItemType(int itemType) {
		ItemType = itemType;
	}

	public String getSN() {
		return SN;
	}

	public void setSN(String sN) {
		SN = sN;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTrade() {
		return Trade;
	}

	public void setTrade(String trade) {
		Trade = trade;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * Uses the same keys as Trade's toJson except Description in place of TradeDescription; ID is
	 * not written.
	 */
	public JSONObject toJson(){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Trade",getTrade());
		jsonObject.put("Description",getDescription());
		jsonObject.put("OrderNumber",getOrderNumber());
		jsonObject.put("ItemType",getItemType());
		jsonObject.put("SN",getSN());
		return jsonObject;
	}

	public int getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		OrderNumber = orderNumber;
	}
}
