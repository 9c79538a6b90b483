package com.gardevik.tbq.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Global locks by lock type: one ReentrantReadWriteLock per type and the entry that holds it.
 * An entry put with an auto-unlock time above zero (seconds) expires by itself after that time.
 */
public class LockCache {
	private final ConcurrentHashMap<Integer, ReentrantReadWriteLock> locks = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<Integer, Object> values = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<Integer, Long> expiries = new ConcurrentHashMap<>();

	public ReentrantReadWriteLock getLock(Integer name) {
		return locks.computeIfAbsent(name, k -> new ReentrantReadWriteLock());
	}

	public synchronized boolean checkCacheName(Integer name) {
		Long expiry = expiries.get(name);
		if (expiry != null && expiry <= System.currentTimeMillis()) {
			remove(name);
		}
		return values.containsKey(name);
	}

	public Object get(Integer name) {
		return checkCacheName(name) ? values.get(name) : null;
	}

	public synchronized void put(Integer name, Object value, long autoUnLockTime) {
		values.put(name, value);
		if (autoUnLockTime > 0) {
			expiries.put(name, System.currentTimeMillis() + autoUnLockTime * 1000);
		} else {
			expiries.remove(name);
		}
	}

	public synchronized void remove(Integer name) {
		values.remove(name);
		expiries.remove(name);
	}
}
