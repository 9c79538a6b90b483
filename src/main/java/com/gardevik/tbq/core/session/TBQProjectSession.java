/*
 * Project session that records its creating user and a client code on top of the base session.
 */
package com.gardevik.tbq.core.session;

public class TBQProjectSession extends TBQSession {
	//创建者
	private String user;
	//客户端标识
	private String limitCode;
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getLimitCode() {
		return limitCode;
	}
	public void setLimitCode(String limitCode) {
		this.limitCode = limitCode;
	}
	
	
}
