package com.gardevik.tbq.gscengine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * STAND-IN for the outside account and licence service's client, which is not rebuilt here.
 * It refuses every login (no token is handed out), knows no customers, licences or admins and
 * binds no location, so every licence check made through it fails as it would with a refused
 * account.
 */
public class StandInGSCEngine implements GSCEngine {

	public StandInGSCEngine(String protocol, String proxyIP, int proxyPort, String proxyAccount, String proxyPwd) {
	}

	@Override
	public void setAppIndentify(String id) {
	}

	@Override
	public boolean loginAccount(String name, String password, boolean useGuest, StringBuffer accountInfo)
			throws GSCEnginException {
		throw new GSCEnginException.AccountOrPasswordErrorException();
	}

	@Override
	public boolean logoutAccount(String token) {
		return false;
	}

	@Override
	public JSONObject getCustomers(String tk) {
		return null;
	}

	@Override
	public JSONObject getLicenses(String tk, String orgID, int page, String activeSeconds, String expireSeconds) {
		return null;
	}

	@Override
	public JSONArray getAdmin(String tk) {
		return new JSONArray();
	}

	@Override
	public JSONArray getAdminLicenses(String tk) {
		return new JSONArray();
	}

	@Override
	public boolean bindLocation(String tk) {
		return false;
	}

	@Override
	public boolean unbindLocation(String tk) {
		return false;
	}

	@Override
	public boolean unbindLocation(String tk, String LicensesInfo) {
		return false;
	}

	@Override
	public String getRemoteLocation(String tl) {
		return null;
	}
}
