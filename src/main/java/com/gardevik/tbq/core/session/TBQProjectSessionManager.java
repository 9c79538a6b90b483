/*
 * Tracks which clients have each project open and which users hold an edit lock on it, in static
 * maps shared by every instance and keyed by project guid, then by client or user id. Opening and
 * locking exclude each other: lock refuses a guid that is open or already locked. Closing a
 * project or removing a client drops that client's session, deletes the guid entry once its map is
 * empty, clears the tasProductVersion entry for the client's first id part, and returns the guid's
 * log lock to TBQLocksManager. When both monitors are held, openningProjects is taken before
 * projectLocks.
 */
package com.gardevik.tbq.core.session;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.tbq.common.TBQServiceConsts;
import com.gardevik.tbq.core.service.TBQLocksManager;
import com.gardevik.tbq.sqlite.domain.Project;
import com.gardevik.tbq.sqlite.services.ProjectService;
import com.gardevik.tbq.utils.TBQUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TBQProjectSessionManager extends TBQSession {

  /**
   * Maps guid to user to lock session. A guid key exists only while at least one user holds its
   * lock, because unlock and removeLocksByClient delete emptied maps.
   */
  protected static ConcurrentHashMap<String, Map<String, TBQLockSession>> projectLocks =
      new ConcurrentHashMap<String, Map<String, TBQLockSession>>();

  /**
   * Maps guid to client id to open session. The inner maps are plain HashMaps that are read and
   * changed only while the openningProjects monitor is held, and emptied inner maps are removed.
   */
  protected static ConcurrentHashMap<String, Map<String, TBQProjectSession>> openningProjects =
      new ConcurrentHashMap<String, Map<String, TBQProjectSession>>();

  /**
   * Keyed by the first element of TBQUtils.splitClientId; an entry is dropped when that client was
   * the last one to have some project open.
   */
  public static ConcurrentHashMap<String, String> tasProductVersion =
      new ConcurrentHashMap<String, String>();
  
  static TBQProjectSessionManager instance = null;

  static Object lock = new Object();

  public static TBQProjectSessionManager getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new TBQProjectSessionManager();
        }
      }
    }
    return instance;
  }

  // 工程列表信息 ，。 Project 工程类型实体
  public JSONArray projects() {
    JSONArray projects = new JSONArray();
    ProjectService ps = new ProjectService();
    synchronized (openningProjects) {
      Iterator<Map.Entry<String, Map<String, TBQProjectSession>>> ie =
          openningProjects.entrySet().iterator();
      while (ie.hasNext()) {
        Map.Entry<String, Map<String, TBQProjectSession>> kv = ie.next();
        String guid = kv.getKey();
        Project project = ps.findByProjectGUID(guid);
        JSONObject projectJson = project.toJson();
        Map<String, TBQProjectSession> sessions = kv.getValue();
        // onlineUsers lists every client id that has the project open, each followed by a newline:
        // clients a and b give "a\nb\n", in HashMap order.
        StringBuffer sb = new StringBuffer();
        if (sessions != null) {
          Iterator<Map.Entry<String, TBQProjectSession>> sessionEntries = sessions.entrySet().iterator();
          while (sessionEntries.hasNext()) {
            Map.Entry<String, TBQProjectSession> sessionEntry = sessionEntries.next();
            sb.append(sessionEntry.getKey()).append("\n");
          }
        }
        projectJson.put("onlineUsers", sb.toString());
        projects.add(projectJson);
      }

    }
    return projects;
  }

  public void openProject(String usr, String guid, String limitCode) {
    synchronized (openningProjects) {
      if (openningProjects.containsKey(guid)) {
        Map<String, TBQProjectSession> sessions = openningProjects.get(guid);
        // A client that reopens a project keeps a single session whose start time and limit code
        // are refreshed, so each client appears once per guid.
        if (sessions.containsKey(usr)) {
          TBQProjectSession s = sessions.get(usr);
          s.setStartTime(System.currentTimeMillis());
          s.setLimitCode(limitCode);
          s.setClientId(usr);

          sessions.remove(usr);
          sessions.put(usr, s);
        } else {
          TBQProjectSession s = new TBQProjectSession();
          s.setStartTime(System.currentTimeMillis());
          s.setLimitCode(limitCode);
          s.setClientId(usr);
          sessions.put(usr, s);
        }
        openningProjects.replace(guid, sessions);
      } else {
        // The first client to open the project creates the guid's inner map.
        Map<String, TBQProjectSession> sessions = new HashMap<String, TBQProjectSession>();
        TBQProjectSession s = new TBQProjectSession();
        s.setStartTime(System.currentTimeMillis());
        s.setLimitCode(limitCode);
        s.setClientId(usr);
        sessions.put(usr, s);
        openningProjects.put(guid, sessions);
      }
    }
  }

  public void closeProject(String usr, String guid) {
    synchronized (openningProjects) {
      if (openningProjects.containsKey(guid)) {
        Map<String, TBQProjectSession> sessions = openningProjects.get(guid);
        // Nothing happens unless this client has the project open; a close for an unopened guid,
        // or from a client without a session on it, is ignored.
        if (sessions.containsKey(usr)) {
          sessions.remove(usr);
          if (sessions.isEmpty()) {
            openningProjects.remove(guid);
            // The removed tasProductVersion entry belongs to the closing client's first id part,
            // and is removed only when that client held the last session on this guid.
            tasProductVersion.remove(TBQUtils.splitClientId(usr)[0]);
          } else {
            openningProjects.replace(guid, sessions);
          }
          // Releases the guid's log lock only if this client is its recorded holder.
          TBQLocksManager.getInstance().LogUnLock(guid,usr);
        }
      }
    }
  }

  public boolean hasOpened(String guid) {
    synchronized (openningProjects) {
      return openningProjects.containsKey(guid);
    }
  }

  // Returns 300 if the project is open, 302 if it is already locked, 1 on success
  public Integer lock(String usr, String guid, String data) {
    synchronized (openningProjects) {
      if (openningProjects.containsKey(guid)) {
        return TBQServiceConsts.ecProjectOpening;
      }
      // haslock takes the projectLocks monitor while openningProjects is held, in the same order
      // as the nested block below.
      if (haslock(guid)) {
        return TBQServiceConsts.ecProjectLocked;
      }
      synchronized (projectLocks) {
        if (projectLocks.containsKey(guid)) {
          Map<String, TBQLockSession> sessions = projectLocks.get(guid);
          if (sessions.containsKey(usr)) {
            TBQLockSession s = sessions.get(usr);
            s.setStartTime(System.currentTimeMillis());
            s.setData(data);
            s.setUser(usr);
            sessions.remove(usr);
            sessions.put(usr, s);
          } else {
            TBQLockSession s = new TBQLockSession();
            s.setStartTime(System.currentTimeMillis());
            s.setData(data);
            s.setUser(usr);
            sessions.put(usr, s);
          }
          projectLocks.replace(guid, sessions);
        } else {
          // A new lock map starts with the requesting user as its only entry.
          Map<String, TBQLockSession> sessions = new HashMap<String, TBQLockSession>();
          TBQLockSession s = new TBQLockSession();
          s.setStartTime(System.currentTimeMillis());
          s.setData(data);
          s.setUser(usr);
          sessions.put(usr, s);
          projectLocks.put(guid, sessions);
        }
      }
      return TBQServiceConsts.ecSucc;
    }
  }

  /**
   * Removes only this user's lock entry; once none remain, the guid is removed, so haslock and
   * lock treat it as free. It does not check whether the project is open.
   */
  public void unlock(String usr, String guid) {
    synchronized (projectLocks) {
      if (projectLocks.containsKey(guid)) {
        Map<String, TBQLockSession> sessions = projectLocks.get(guid);
        if (sessions.containsKey(usr)) {
          sessions.remove(usr);
          if (sessions.isEmpty()) {
            projectLocks.remove(guid);
          } else {
            projectLocks.replace(guid, sessions);
          }
        }
      }
    }
  }

  public boolean haslock(String guid) {
    synchronized (projectLocks) {
      return projectLocks.containsKey(guid);
    }

  }


  /**
   * With a null or empty limitCode, any open session counts; otherwise a session with an equal
   * limit code is needed. For example, sessions with codes A and B give true for B and false for
   * C.
   */
  public boolean hasOpened(String guid, String limitCode) {
    synchronized (openningProjects) {
      if (openningProjects.containsKey(guid)) {
        Map<String, TBQProjectSession> sessions = openningProjects.get(guid);
        if (sessions != null && !sessions.isEmpty()) {
          if (limitCode != null && !limitCode.isEmpty()) {
            Iterator<Map.Entry<String, TBQProjectSession>> ie = sessions.entrySet().iterator();
            while (ie.hasNext()) {
              Map.Entry<String, TBQProjectSession> kv = ie.next();
              TBQProjectSession s = kv.getValue();
              if (limitCode.equals(s.getLimitCode())) {
                return true;
              }
            }
          } else {
            return true;
          }

        }
    }
    return false;
    }
  }

  /**
   * Returns a new set of the client ids that have the guid open; it is empty when none do.
   */
  public Set<String> getEditors(String guid) {
    synchronized (openningProjects) {
      Set<String> editors = new HashSet<String>();
      Map<String, TBQProjectSession> sessions = openningProjects.get(guid);
      if (sessions != null) {
        Iterator<Map.Entry<String, TBQProjectSession>> ie = sessions.entrySet().iterator();
        while (ie.hasNext()) {
          Map.Entry<String, TBQProjectSession> kv = ie.next();
          if (editors.contains(kv.getKey())) {
            continue;
          }
          editors.add(kv.getKey());
        }
      }
      return editors;
    }
  }

  public void removeOpenningProjectsByClientId(String clientId) {
    synchronized (openningProjects) {
      Iterator<Map.Entry<String, Map<String, TBQProjectSession>>> i =
          openningProjects.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry<String, Map<String, TBQProjectSession>> kv = i.next();
        String guid = kv.getKey();
        Map<String, TBQProjectSession> sessions = kv.getValue();
        TBQProjectSession s = sessions.get(clientId);
        if (s != null) {
          sessions.remove(clientId);
        }
        if (sessions.isEmpty()) {
          // ConcurrentHashMap iterators do not throw when entries are removed during the loop, so
          // emptied guids are removed here directly.
          openningProjects.remove(guid);
          tasProductVersion.remove(TBQUtils.splitClientId(clientId)[0]);
        } else {
          openningProjects.replace(guid, sessions);
        }
        // Called for every open guid; TBQLocksManager releases only the guids whose recorded
        // holder is this client.
        TBQLocksManager.getInstance().LogUnLock(guid, clientId);
      }
    }
    // Locks are cleared after the openningProjects monitor is released, so this method never holds
    // both monitors at once.
    removeLocksByClient(clientId);
  }

  public void removeLocksByClient(String clientId) {
    synchronized (projectLocks) {
      Iterator<Map.Entry<String, Map<String, TBQLockSession>>> i = projectLocks.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry<String, Map<String, TBQLockSession>> kv = i.next();
        String id = kv.getKey();
        Map<String, TBQLockSession> sessions = kv.getValue();
        // Guids that this client never locked keep their lock maps unchanged.
        TBQLockSession s = sessions.get(clientId);
        if (s != null) {
          sessions.remove(clientId);
        }
        if (sessions.isEmpty()) {
          projectLocks.remove(id);
        } else {
          projectLocks.replace(id, sessions);
        }
      }
    }
  }

  /**
   * clientId repeats the inner map key; limitCode is the value that hasOpened(guid, limitCode)
   * compares.
   */
  public class TBQProjectSession extends TBQSession {
    private String clientId;
    private String limitCode;

    public String getClientId() {
      return clientId;
    }

    public void setClientId(String clientId) {
      this.clientId = clientId;
    }

    public String getLimitCode() {
      return limitCode;
    }

    public void setLimitCode(String limitCode) {
      this.limitCode = limitCode;
    }
  }

}
