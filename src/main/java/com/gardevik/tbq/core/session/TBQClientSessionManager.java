/*
 * Keeps the online clients in a static map from client id to a session that holds the client's
 * fingerprint and start time. login and logout both clear the client's open projects and locks
 * through TBQProjectSessionManager while holding the onlineClients monitor, so the project maps
 * are locked after that monitor. login then stores a fresh session in place of any older one.
 * Queries take the same monitor and return booleans or a copied set of ids.
 */
package com.gardevik.tbq.core.session;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DESCRIPTION: 工程在线和操作管理，以及工程操作释放
 */
public class TBQClientSessionManager extends TBQSession {

  private static ConcurrentHashMap<String, TBQClientSession> onlineClients = new ConcurrentHashMap<String, TBQClientSession>();

  static TBQClientSessionManager instance = null;

  static Object lock = new Object();

  public static TBQClientSessionManager getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new TBQClientSessionManager();
        }
      }
    }
    return instance;
  }

  /**
   * A repeated login with the same id drops the old session, and everything that client had open
   * or locked, before the new session is stored.
   */
  public void login(String user, String fingerPrint) {
    synchronized (onlineClients) {
      if (onlineClients.containsKey(user)) {
              onlineClients.remove(user);
        TBQProjectSessionManager.getInstance().removeOpenningProjectsByClientId(user);
      } 
            TBQClientSession session = new TBQClientSession();
            session.setId(user);
            session.setFingerPrint(fingerPrint);
            onlineClients.put(user, session);
    } 
  }

   public void logout(String user) {
    synchronized (onlineClients) {
        if(onlineClients.containsKey(user)){
        onlineClients.remove(user);
          TBQProjectSessionManager.getInstance().removeOpenningProjectsByClientId(user);
        }
    } 
  }

  @Deprecated
  public boolean isOnline(String usr, String fingerPrint) {
    // Only the id is checked; the fingerPrint argument is not compared.
    synchronized (onlineClients) {
      if (onlineClients.containsKey(usr)) {
        return true;
      }
      return false;
    }
  }
  public boolean isKeepOnlineByEmail(String email)
  {
    synchronized (onlineClients) {
      Enumeration <String> keys = onlineClients.keys();
      while(keys.hasMoreElements()){
        String key = keys.nextElement();
        // Substring match on the key: for the email "bo", both the key "bo" and the key "bob"
        // match.
        if (key.contains(email)) {
          return true;
        }
      }
      return false;
    }
  }
  public Set<String> clients() {
    synchronized (onlineClients) {
      Enumeration <String> keys = onlineClients.keys();
      // A new set is returned, so callers can iterate or change it without touching onlineClients.
      Set<String> clientIds = new HashSet<String>();
      while(keys.hasMoreElements()){
        String key = keys.nextElement();
        clientIds.add(key);
      }
      return clientIds;
    }
  }
  
  @Deprecated
  public void update(String usr) {
    synchronized (onlineClients) {
      if (onlineClients.containsKey(usr)) {
        TBQClientSession session = onlineClients.get(usr);
        // The session object is changed in place; the replace call puts the same object back.
        session.setStartTime(System.currentTimeMillis());
        onlineClients.replace(usr, session);
      }
    }
  }

  @Deprecated
  public void check() {
  }

  /**
   * Non-static inner class, so each session keeps a reference to the manager that created it.
   */
  public class TBQClientSession extends TBQSession {
    private String fingerPrint;

    public String getFingerPrint() {
      return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
      this.fingerPrint = fingerPrint;
    }

  }
}
