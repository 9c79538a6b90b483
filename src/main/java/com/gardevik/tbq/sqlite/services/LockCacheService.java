/*
 * Grants and releases named global locks, recorded in a LockCache keyed by an integer lock type.
 * Each call first fetches the per-type ReentrantReadWriteLock while holding this service's
 * monitor, then checks and changes the cache under that lock. globalLock records the requester's
 * GlobalLockVM with its auto-unlock time unless another holder is still recorded. globalUnlock
 * drops the entry for the type, and both return a statuscode JSON response.
 */
package com.gardevik.tbq.sqlite.services;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.LockCache;
import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.core.session.TBQClientSessionManager;
import com.gardevik.tbq.web.rest.vm.GlobalLockVM;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LockCacheService {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * One cache instance serves every call on this service.
	 */
	private LockCache lockCache = new LockCache();
	
	public JSONObject globalLock(GlobalLockVM gobalLockVM) {
		JSONObject jsResponse = new JSONObject();
		ReentrantReadWriteLock lock = null;
		// Fetching the per-type lock inside synchronized(this) keeps concurrent callers from
		// running getLock at the same time.
		synchronized (this) {
			lock = lockCache.getLock(gobalLockVM.lockType);
		}
		lock.writeLock().lock();
		try {
    		// An existing holder is replaced only when it set logoutUnlock and the session manager
    		// no longer reports its email as kept online. For example, a holder with logoutUnlock
    		// false keeps the lock, and the request fails with "is locked".
    		if (lockCache.checkCacheName(gobalLockVM.lockType)) {
    		    GlobalLockVM oldGobalLockVM = (GlobalLockVM)lockCache.get(gobalLockVM.lockType);
    		    if (oldGobalLockVM.logoutUnlock == true && TBQClientSessionManager.getInstance().isKeepOnlineByEmail(oldGobalLockVM.lockedAuthorEmail) == false) {
    		        // autoUnLockTime is unboxed with longValue, so a null value throws
    		        // NullPointerException here.
    		        this.lockCache.put(gobalLockVM.lockType, gobalLockVM, gobalLockVM.autoUnLockTime.longValue());
    		        jsResponse.put("statuscode", TBQServiceConsts.ecSucc);
    		    }
    		    else {
    		        jsResponse.put("statuscode", TBQServiceConsts.ecFail);
    		        jsResponse.put("error", "is locked");
    		        // Reassigning makes the lockedAuthorName and lockedAuthorEmail fields below
    		        // report the current holder instead of the requester.
    		        gobalLockVM = oldGobalLockVM;
    		    }
            }
            else {
                this.lockCache.put(gobalLockVM.lockType, gobalLockVM, gobalLockVM.autoUnLockTime.longValue());
                jsResponse.put("statuscode", TBQServiceConsts.ecSucc);
            }
			jsResponse.put("lockedAuthorName", gobalLockVM.lockedAuthorName);
			jsResponse.put("lockedAuthorEmail", gobalLockVM.lockedAuthorEmail);
		} finally {
			lock.writeLock().unlock();
		}
		return jsResponse;
	}

	/**
	 * Reports success whether or not an entry existed for lockType.
	 */
	public JSONObject globalUnlock(Integer lockType) {
		JSONObject jsResponse = new JSONObject();
		ReentrantReadWriteLock lock = null;
		synchronized (this) {
			lock = lockCache.getLock(lockType);
		}
		lock.readLock().lock();

		try {
			if (lockCache.checkCacheName(lockType)) {
				this.lockCache.remove(lockType);
			}
			jsResponse.put("statuscode", TBQServiceConsts.ecSucc);
		} finally {
			lock.readLock().unlock();
		}
		return jsResponse;
	}
}
