package com.tridium.web.session;

import com.tridium.session.SessionManager;

import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.session.Session;
import org.eclipse.jetty.server.session.SessionHandler;

/**
 * Helpers that bind a Jetty request to its session and read the NiagaraWebSession stored on an
 * HttpSession.
 */
public final class WebSessionUtil
{
  private WebSessionUtil() { }

  /**
   * HttpSession attribute under which the NiagaraWebSession is stored.
   */
  public static final String WEB_SESSION_ATTR = "javax.baja.web.niagaraWebSession";

  public static NiagaraWebSession getSession(HttpServletRequest request)
  {
    return getSession(request, true);
  }

  public static NiagaraWebSession getSession(HttpServletRequest request, boolean create)
  {
    // The repair below runs only for Jetty requests that have no bound session. The new-session-id
    // attribute is checked before the requested session id.
    if (request instanceof Request)
    {
      Request jettyRequest = (Request)request;
      String requestSessionAttribute = (String)request.getAttribute("org.eclipse.jetty.server.newSessionId");
      String requestedSessionId = getId(request.getRequestedSessionId());
      HttpSession requestSession = request.getSession(false);
      if (requestSessionAttribute != null && requestSession == null)
      {
        Session matchingSession = jettyRequest.getSessionHandler().getSession(requestSessionAttribute);
        boolean sessionStillValid = matchingSession != null && matchingSession.isValid();
        // A live session found under that id is bound to the request so a second session is not
        // created.
        if (sessionStillValid)
        {
          LOGGER.fine(() -> String.format("[%s] Request session did not match request session attribute, re-using session from attribute: id = %s", request.getRequestURI(), requestSessionAttribute));
          jettyRequest.setSession(matchingSession);
        }
        else if (matchingSession != null)
        {
          LOGGER.fine(() -> String.format("[%s] Request session did not match request session attribute, clearing session attribute: id = %s", request.getRequestURI(), requestSessionAttribute));
          // A session that exists but is no longer valid has its id cleared, so it is not reused.
          // When no session exists under the id, nothing is cleared.
          jettyRequest.setAttribute("org.eclipse.jetty.server.newSessionId", null);
        }
      }
      else if (requestedSessionId != null && requestSession == null)
      {
        Session matchingSession = jettyRequest.getSessionHandler().getSession(requestedSessionId);
        boolean sessionStillValid = matchingSession != null && matchingSession.isValid();
        if (sessionStillValid)
        {
          LOGGER.fine(() -> String.format("[%s] Request session did not match requested session id, re-using session from requested session id: id = %s", request.getRequestURI(), requestedSessionId));
          jettyRequest.setSession(matchingSession);
        }
        else if (matchingSession != null)
        {
          LOGGER.fine(() -> String.format("[%s] Request session did not match requested session id, clearing requested session id: id = %s", request.getRequestURI(), requestedSessionId));
          jettyRequest.setRequestedSessionId(null);
        }
      }
    }
    return getSession(getSessionFromRequest(request, create));
  }

  /**
   * Returns null for a null session, and throws when the session lacks the NiagaraWebSession
   * attribute.
   */
  public static NiagaraWebSession getSession(HttpSession session)
  {
    if (session != null)
    {
      NiagaraWebSession niagaraWebSession = (NiagaraWebSession)session.getAttribute(WEB_SESSION_ATTR);
      if (niagaraWebSession == null) throw new IllegalStateException("HttpSession has no NiagaraWebSession");
      return niagaraWebSession;
    }
    else
    {
      return null;
    }
  }

  public static NiagaraWebSession getSessionOrCreateIfAuthenticated(HttpServletRequest request)
  {
    HttpSession requestSession = request.getSession(false);
    if (requestSession != null)
    {
      return getSession(requestSession);
    }
    else // has no session
    {
      String requestedSessionId = getId(request.getRequestedSessionId());
      NiagaraWebSession niagaraWebSession = SessionManager.getNiagaraSession(requestedSessionId, NiagaraWebSession.class);

      // A new session is created only when the requested id names a Niagara session whose super
      // session is authenticated. Otherwise no session is created.
      if (niagaraWebSession != null && SessionManager.isAuthenticated(niagaraWebSession.getSuperId()))
      {
        // create a new session and associate it with the request
        return getSession(getSessionFromRequest(request, true));
      }
      else
      {
        return getSession(request.getSession(false));
      }
    }
  }

  /**
   * This method is a duplicate of HttpServletRequest#getSession(boolean) but
   * it is synchronized so it is thread safe.
   *
   * @param request the request for which to create or get session
   * @param create true to create a new session
   *
   * @return the session
   */
  public static synchronized HttpSession getSessionFromRequest(HttpServletRequest request, boolean create)
  {
    // Get the session if there is one
    HttpSession httpSession = request.getSession(false);

    // If no session and a request has been made to create a new one
    if (create && httpSession == null)
    {
      // look up the requested session through the Jetty session handler
      if (request instanceof Request)
      {
        // The requested id is looked up in this request's handler before a new session is made.
        SessionHandler sessionHandler = ((Request)request).getSessionHandler();

        String requestedId = request.getRequestedSessionId();

        // If the session id is non-null then look for a matching session
        if (requestedId != null)
        {
          // The session id may have a node suffix appended. Remove it and look for a match.
          httpSession = sessionHandler.getSession(getId(request.getRequestedSessionId()));

          // A matching session is returned only if the handler still considers it valid; otherwise
          // a new one is created.
          if (httpSession != null &&
              sessionHandler.isValid(httpSession))
          {
            return httpSession;
          }
        }
      }

      // otherwise let the request create a new session
      return request.getSession(true);
    }

    return httpSession;
  }

  public static String getId(String hdrFullId)
  {
    if (hdrFullId == null) return null;
    // Drops the node suffix after the last dot: "abc.node0" gives "abc". With no dot, or a dot
    // only at index 0, the id is returned unchanged.
    int i = hdrFullId.lastIndexOf('.');
    return i > 0 ? hdrFullId.substring(0, i) : hdrFullId;
  }

  @SuppressWarnings("unused")
  private static Session findSession(String requestedSessionId,
    SessionHandler requestSessionHandler,
    Set<SessionHandler> otherSessionHandlers)
  {
    // look for session in the session handler associated with this request
    Session requestedSession = requestSessionHandler.getSession(requestedSessionId);

    // if requested session found, great--we're done
    if (requestedSession != null) return requestedSession;

    // else look for the session in all the other session handlers
    for (SessionHandler sessionHandler : otherSessionHandlers)
    {
      try
      {
        requestedSession = sessionHandler.getSession(requestedSessionId);

        if (requestedSession != null) return requestedSession;
      }
      catch (Exception e)
      {
        // ignore
      }
    }

    return requestedSession;
  }

  private static final Logger LOGGER = Logger.getLogger(WebSessionUtil.class.getName());
}
