// Stand-in for the station framework's class com.tridium.session.SessionManager.
package com.tridium.session;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The station's registry of sessions by id, and of the super sessions
 * (a login shared by several sessions) that are authenticated.
 */
public final class SessionManager
{
  private SessionManager() { }

  public static void register(String id, Object session) { SESSIONS.put(id, session); }

  public static void unregister(String id) { SESSIONS.remove(id); }

  /**
   * The session of the id if it is of the class; else (also for a null id) null.
   */
  public static <T> T getNiagaraSession(String id, Class<T> cls)
  {
    Object session = id == null ? null : SESSIONS.get(id);
    return cls.isInstance(session) ? cls.cast(session) : null;
  }

  public static void setAuthenticated(String superId, boolean authenticated)
  {
    if (authenticated) AUTHENTICATED.add(superId);
    else AUTHENTICATED.remove(superId);
  }

  public static boolean isAuthenticated(String superId)
  {
    return superId != null && AUTHENTICATED.contains(superId);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Map<String, Object> SESSIONS = new ConcurrentHashMap<>();
  private static final Set<String> AUTHENTICATED = ConcurrentHashMap.newKeySet();
}
