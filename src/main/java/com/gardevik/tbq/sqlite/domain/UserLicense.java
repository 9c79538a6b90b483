/*
 * Holds one license row tying a user ID to a product ID, with start and end limits stored as Long
 * values. Every field is boxed, so each stays null until set, and the class has no JSON or string
 * conversion.
 */
package com.gardevik.tbq.sqlite.domain;

public class UserLicense {
	private Integer ID;

	private Integer UserID;

	private Integer ProductGmsPid;

	/**
	 * Long rather than Integer, so both limits can hold values beyond the int range as well as
	 * null.
	 */
	private Long LimitStartDate;

	private Long LimitEndDate;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer iD) {
		ID = iD;
	}

	public Integer getUserID() {
		return UserID;
	}

	public void setUserID(Integer userID) {
		UserID = userID;
	}

	public Integer getProductGmsPid() {
		return ProductGmsPid;
	}

	public void setProductGmsPid(Integer productGmsPid) {
		ProductGmsPid = productGmsPid;
	}

	public Long getLimitStartDate() {
		return LimitStartDate;
	}

	public void setLimitStartDate(Long limitStartDate) {
		LimitStartDate = limitStartDate;
	}

	public Long getLimitEndDate() {
		return LimitEndDate;
	}

	public void setLimitEndDate(Long limitEndDate) {
		LimitEndDate = limitEndDate;
	}

	
}
