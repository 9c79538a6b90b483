/*
 * Process-wide lock holder with one reentrant lock for project operations and a map recording
 * which client holds the log lock of each project guid. The log lock is exclusive and not
 * reentrant: LogTryLock returns false while any client holds the guid, including the same client,
 * and LogUnLock releases the guid only for the recorded client.
 */
package com.gardevik.tbq.core.service;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class TBQLocksManager {
  private ReentrantLock projectLock = new ReentrantLock();
  private static TBQLocksManager instance = null;
  private static ConcurrentHashMap<String, String> logLocks = new ConcurrentHashMap<String, String>();


  public static synchronized TBQLocksManager getInstance() {
    if (instance == null) {
      instance = new TBQLocksManager();
    }
    return instance;
  }

  /**
   * projectUnLock must be called by the thread that called projectLock, once per lock; otherwise
   * ReentrantLock throws IllegalMonitorStateException.
   */
  public void projectLock() {
    projectLock.lock();
  }

  public void projectUnLock() {
    projectLock.unlock();
  }

  public synchronized Boolean LogTryLock(String guid, String clientId) {
     if (logLocks.containsKey(guid)) {
       return false;
     } else {
       logLocks.put(guid, clientId);
     }
    return true;
  }
  
  // Only the client holding the log lock can release it
  public  synchronized Boolean LogUnLock(String guid, String clientId) {
    if (logLocks.containsKey(guid) && clientId.equals(logLocks.get(guid)))
    {
      logLocks.remove(guid);
    }
    // Returns true whether or not anything was released, so the result does not tell the caller
    // whether it held the lock.
    return true;
 }
 
}
