/*
 * Keeps logged-in users in a static concurrent map, each with a session holding its login
 * fingerprint. Login and logout both clear the user's open projects through the project session
 * manager, and logout also drops every lock the user holds through the lock session manager. All
 * methods synchronize on the map, so the cleanup done by a login or logout is complete before
 * another call reads the map.
 */
package com.gardevik.tbq.core.session;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TBQUserSessionManager extends TBQSession{
	//内存中用户登录状态快速查找
	private static ConcurrentHashMap<String, TBQUserSession> onlineUsers = new ConcurrentHashMap<String, TBQUserSession>();
	
	static TBQUserSessionManager instance = null;
	static Object lock = new Object();
	public static TBQUserSessionManager getInstance(){
		if(instance==null){
			synchronized (lock) {
				if(instance==null) instance = new TBQUserSessionManager();
			}
		}
		return instance;
	}
	
	/**
	 * A repeated login for the same user discards the old session and its open projects but keeps
	 * that user's locks.
	 */
	public void login(String usr,String fingerPrint){
		synchronized (onlineUsers){
			if(onlineUsers.containsKey(usr)){
				onlineUsers.remove(usr);
				TBQProjectSessionManager.getInstance().removeOpenningProjectsByClientId(usr);				
			}
			TBQUserSession session = new TBQUserSession();
			session.setId(usr);
			session.setFingerPrint(fingerPrint);
			onlineUsers.put(usr, session);
		}
	}
	
	public void logout(String usr){
		synchronized (onlineUsers) {
			if(onlineUsers.containsKey(usr)){
				onlineUsers.remove(usr);
				TBQProjectSessionManager.getInstance().removeOpenningProjectsByClientId(usr);	
				TBQLockSessionManager.getInstance().removeLocksByUser(usr);
			}
		}
	}
	
	/**
	 * Presence of usr alone decides the result.
	 */
	public boolean isOnline(String usr,String fingerPrint){
		synchronized (onlineUsers) {
			if (onlineUsers.containsKey(usr)) return true;
			else return false;
		}
	}
	
	public boolean isKeepOnline(String usr){
		synchronized (onlineUsers){
			return onlineUsers.containsKey(usr);
		}
	}
	
	/**
	 * Copies the keys into a new set, so later logins and logouts do not change the returned set.
	 */
	public Set<String> users() {
		synchronized (onlineUsers){
			Enumeration<String> keys = onlineUsers.keys();
			Set<String> users = new HashSet<String>();
			while(keys.hasMoreElements()) users.add(keys.nextElement());
			return users;
		}		
	}
	
	//用户处于活动状态更新登录时间戳
	public void update(String usr){
		synchronized (onlineUsers) {
			// Unknown users are ignored and no session is created.
			if(onlineUsers.containsKey(usr)){
				TBQUserSession session = onlineUsers.get(usr);
				session.setStartTime(System.currentTimeMillis());
				onlineUsers.replace(usr, session);
			}			
		}
	}
	
	public void check(){
		
	}
}
