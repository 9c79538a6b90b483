/*
 * Hands out a per-file read/write lock keyed by MD5 and a per-project boolean flag keyed by GUID,
 * both kept in static maps behind a lazily created singleton. Every method is synchronized, so
 * each check-then-put runs as one step.
 */
package com.gardevik.tbq.ocr.services;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PDFLocksManager {
	private static PDFLocksManager instance = null;
	private static ConcurrentHashMap<String, ReentrantReadWriteLock> uploadLocks;
	private static ConcurrentHashMap<String, Boolean> logLocks;

	static {
		uploadLocks = new ConcurrentHashMap<>();
		logLocks = new ConcurrentHashMap<>();
	}
	
	public synchronized static PDFLocksManager getInstance() {
		if (instance == null) {
			instance = new PDFLocksManager();
		}
		return instance;
	}
	
	/**
	 * The same MD5 always gets back the same lock object, created on first request and kept in the
	 * map.
	 */
	public synchronized ReentrantReadWriteLock getUploadLock(String fileMD5) {
		if(uploadLocks.containsKey(fileMD5)) {
			return uploadLocks.get(fileMD5);
		} else {
			ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
			uploadLocks.put(fileMD5, lock);
			return lock;
		}
	}

	/**
	 * Returns true and stores true when the project is free; returns false while a true flag is
	 * held.
	 */
	public synchronized Boolean LogTryLock(String projectGUID){		
		if(logLocks.containsKey(projectGUID)){
			if(logLocks.get(projectGUID)){
				return false;
			}else{
				logLocks.remove(projectGUID);
				logLocks.put(projectGUID, true);
				return true;
			}
		}else{
			logLocks.put(projectGUID, true);
			return true;
		}
	}

    /**
     * Removes the flag and returns its previous value, so this is true after a successful
     * LogTryLock; an unknown GUID also yields true.
     */
    public synchronized Boolean LogUnLock(String projectGUID){
		if(logLocks.containsKey(projectGUID)){
			return logLocks.remove(projectGUID);
		}else{
			return true;
		}
    }

}
