package com.gardevik.tbq.gscengine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Account, licence and location operations. Failures surface as GSCEnginException subclasses or as
 * plain Exception.
 */
public interface  GSCEngine {
	public void setAppIndentify(String id);	
	
	/**
	 * if success return true and the token and account info, else return false
	 */
	public boolean loginAccount(String name, String password, boolean useGuest, StringBuffer accountInfo) throws GSCEnginException, Exception;
	
	/**
	 * logout successful if return true, else return false
	 */
	public boolean logoutAccount(String token);
	
	public JSONObject getCustomers(String tk) throws GSCEnginException, Exception;

	public JSONObject getLicenses(String tk, String orgID, int page, String activeSeconds, String expireSeconds) throws GSCEnginException, Exception;
	
	/**
	 * get Admin 
	 */
	public JSONArray getAdmin(String tk) throws Exception;

	/**
	 * get AdminLicenses
	 */
	public JSONArray getAdminLicenses(String tk) throws Exception;
	
	/**
	 * bind Location
	 * @throws GSCEnginException 
	 */
	public boolean bindLocation(String tk) throws GSCEnginException;
	
	/**
	 * unbind Location
	 * @throws GSCEnginException 
	 */
	public boolean unbindLocation(String tk) throws GSCEnginException;
	
	/**
	 * Overload of unbindLocation that takes LicensesInfo along with the token.
	 */
	public boolean unbindLocation(String tk, String LicensesInfo) throws GSCEnginException;

	public String getRemoteLocation(String tl) throws Exception;
}
