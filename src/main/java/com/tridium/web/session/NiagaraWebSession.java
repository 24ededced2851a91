package com.tridium.web.session;

import javax.baja.user.BUser;
import javax.servlet.http.HttpSession;

import com.tridium.session.SessionManager;

/**
 * NiagaraWebSession is the station's side of an HttpSession: it holds the
 * user once the session has logged in.
 */
public class NiagaraWebSession
{
  public NiagaraWebSession(HttpSession session)
  {
    this.session = session;
  }

  /**
   * The id that the station's SessionManager knows the session by.
   */
  public String getSuperId()
  {
    return session.getId();
  }

  public BUser getUser()
  {
    return user;
  }

  public void setUser(BUser user)
  {
    this.user = user;
  }

  public void setAttribute(String name, Object value)
  {
    session.setAttribute(name, value);
  }

  /**
   * End the session: it is logged out and the HttpSession is invalidated.
   */
  public void invalidate()
  {
    user = null;
    SessionManager.setAuthenticated(getSuperId(), false);
    session.invalidate();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final HttpSession session;
  private volatile BUser user;
}
