/*
 * User session that adds the login fingerprint to the base session.
 */
package com.gardevik.tbq.core.session;

public class TBQUserSession extends TBQSession {
	//用户登录路由指纹
	private String fingerPrint;

	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}
}
