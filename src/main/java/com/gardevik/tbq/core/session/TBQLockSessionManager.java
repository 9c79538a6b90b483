/*
 * Tracks which users hold a lock on each id, as a shared static map from id to a per-user map of
 * lock sessions. Every method synchronizes on that map, so locking, unlocking, queries and the
 * per-user purge run one at a time. Unlock and removeLocksByUser drop an id once its user map
 * becomes empty, and lock always adds an entry, so hasLocked is true only while at least one user
 * still holds the id.
 */
package com.gardevik.tbq.core.session;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TBQLockSessionManager extends TBQSession{

	/**
	 * Keyed by id, then by user name, so each user has at most one session per id.
	 */
	protected static ConcurrentHashMap<String,Map<String, TBQLockSession>> locks = new ConcurrentHashMap<String,Map<String, TBQLockSession>>();
	
	static TBQLockSessionManager instance = null;
	static Object lock = new Object();
	/**
	 * Double-checked creation under lock means concurrent first calls still share one instance.
	 */
	public static TBQLockSessionManager getInstance(){
		if(instance==null){
			synchronized (lock) {
				if(instance==null) instance = new TBQLockSessionManager();
			}
		}
		return instance;
	}
	
	/**
	 * Several users may lock the same id; locking again refreshes the caller's start time and data
	 * instead of adding a second entry.
	 */
	public void lock(String usr,String id,String data){		
		synchronized (locks){
			if(locks.containsKey(id)){
				Map<String, TBQLockSession> sessions = locks.get(id);
				if(sessions.containsKey(usr)){
					TBQLockSession s = sessions.get(usr);
					s.setStartTime(System.currentTimeMillis());
					s.setData(data);
					s.setUser(usr);
					sessions.remove(usr);
					sessions.put(usr, s);					
				}else{
					TBQLockSession s = new TBQLockSession();
					s.setStartTime(System.currentTimeMillis());
					s.setData(data);
					s.setUser(usr);
					sessions.put(usr, s);
				}
				locks.replace(id, sessions);
			}else{
				// First lock on this id: a new user map is created holding only the caller.
				Map<String, TBQLockSession> sessions = new HashMap<String, TBQLockSession>();
				TBQLockSession s = new TBQLockSession();
				s.setStartTime(System.currentTimeMillis());
				s.setData(data);
				s.setUser(usr);
				sessions.put(usr, s);
				locks.put(id, sessions);
			}
		}
	}
	
	public void unlock(String usr,String id){
		synchronized (locks) {
			if(locks.containsKey(id)){
				Map<String, TBQLockSession> sessions = locks.get(id);
				if(sessions.containsKey(usr)){
					sessions.remove(usr);
					if(sessions.isEmpty())
						locks.remove(id);
					else
						locks.replace(id, sessions);
				}
			}
		}
	}
	
	public boolean hasLocked(String id){
		synchronized (locks){
			return locks.containsKey(id);
		}	
	}
	
	/**
	 * Returns a new set of the user names, so callers can change it without touching the shared
	 * map.
	 */
	public Set<String> getLockers(String id){
		synchronized (locks){
			Set<String> lockers = new HashSet<String>();
			Map<String, TBQLockSession> sessions = locks.get(id);
			if(sessions!=null){
				for (Map.Entry<String,TBQLockSession> kv : sessions.entrySet()) {
					if (lockers.contains(kv.getKey())) continue;
					lockers.add(kv.getKey());
				}
			}
			return lockers;	
		}
	}
	
	public void removeLocksByUser(String user){
		synchronized (locks) {
			// ConcurrentHashMap allows removing entries while iterating, so an id whose only user
			// was this one is dropped in the same pass.
			for (Map.Entry<String,Map<String, TBQLockSession>> kv : locks.entrySet()){
				String id = kv.getKey();
				Map<String, TBQLockSession> sessions = kv.getValue();
				TBQLockSession s = sessions.get(user);
				if(s != null) sessions.remove(user);
				if(sessions.isEmpty())
					locks.remove(id);
				else
					locks.replace(id, sessions);
			}
		}
	}
}
