/*
 * Tests how WebSessionUtil finds the NiagaraWebSession attached to a servlet session. Requests and
 * sessions are dynamic proxies whose answers come from maps keyed by method name plus first
 * argument. request answers getSession(false) with the existing session, and getSession(true) with
 * the existing session or else the created one. SessionManager holds registrations statically, so
 * they stay registered after the test that made them.
 */
package com.tridium.web.session;

import static com.tridium.web.session.WebSessionUtil.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.tridium.session.SessionManager;

public class WebSessionUtilTest
{
  static <T> T fake(Class<T> c, Map<String, Object> answers)
  {
    // Example key: getSession(false) looks up "getSessionfalse", and a call with no arguments uses
    // the bare name. Methods with no entry answer null.
    return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (p, m, a) -> answers.get(m.getName() + (a == null ? "" : a[0]))));
  }

  static HttpSession session(String id, boolean attached)
  {
    Map<String, Object> answers = new HashMap<>();
    answers.put("getId", id);
    HttpSession s = fake(HttpSession.class, answers);
    if (attached)
      answers.put("getAttribute" + WEB_SESSION_ATTR, new NiagaraWebSession(s));
    return s;
  }

  static Object attached(HttpSession s)
  {
    return s.getAttribute(WEB_SESSION_ATTR);
  }

  static HttpServletRequest request(HttpSession existing, String requestedId, HttpSession created)
  {
    Map<String, Object> answers = new HashMap<>();
    answers.put("getSessionfalse", existing);
    answers.put("getSessiontrue", existing != null ? existing : created);
    answers.put("getRequestedSessionId", requestedId);
    return fake(HttpServletRequest.class, answers);
  }

  @Test
  public void getSessionAnswersTheAttachedNiagaraSession()
  {
    HttpSession s = session("s", true), created = session("c", true);
    assertSame(attached(s), getSession(request(s, null, null), false));
    assertNull(getSession(request(null, null, created), false));
    assertSame(attached(created), getSession(request(null, null, created), true));
    // A session with no NiagaraWebSession attached makes getSession throw IllegalStateException.
    assertThrows(IllegalStateException.class, () -> getSession(request(session("x", false), null, null), false));
  }

  @Test
  public void requestedAuthenticatedSessionGetsANewSession()
  {
    SessionManager.register("old", new NiagaraWebSession(session("old", false)));
    SessionManager.setAuthenticated("old", true);
    HttpSession s = session("s", true), created = session("c", true);
    assertSame(attached(s), getSessionOrCreateIfAuthenticated(request(s, "old", created)));
    // The requested id "old.node0" matches the registered authenticated "old", so the created
    // session is used. An unknown id, or "old" once it is no longer authenticated, gives null.
    assertSame(attached(created), getSessionOrCreateIfAuthenticated(request(null, "old.node0", created)));
    assertNull(getSessionOrCreateIfAuthenticated(request(null, "other.node0", created)));
    SessionManager.setAuthenticated("old", false);
    assertNull(getSessionOrCreateIfAuthenticated(request(null, "old.node0", created)));
    assertEquals("abc", getId("abc"));
    assertNull(getId(null));
  }
}
