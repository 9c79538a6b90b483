/*
 * Holds one trade entry tied to a user ID, with an order number, item type and SN, and renders the
 * display fields as fastjson.
 */
package com.gardevik.tbq.sqlite.domain;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Trade implements Serializable {
	/**
	 * Primitive ints, so an unset number reads as 0 rather than null, and toJson always writes a
	 * number for it.
	 */
	private int ID;
	private int UserID;
	private int OrderNumber;
	private String Trade;
	private String TradeDescription;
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

	public String getTrade() {
		return Trade;
	}

	public void setTrade(String trade) {
		Trade = trade;
	}

	public String getTradeDescription() {
		return TradeDescription;
	}

	public void setTradeDescription(String tradeDescription) {
		TradeDescription = tradeDescription;
	}

	/**
	 * ID and UserID stay out of the JSON. The description goes under TradeDescription, where
	 * TradeDict uses Description.
	 */
	public JSONObject toJson(){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Trade",getTrade());
		jsonObject.put("TradeDescription",getTradeDescription());
		jsonObject.put("OrderNumber",getOrderNumber());
		jsonObject.put("ItemType",getItemType());
		jsonObject.put("SN",getSN());
		return jsonObject;
	}
}
