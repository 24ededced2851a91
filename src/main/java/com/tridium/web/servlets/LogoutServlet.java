/*
 * Ends the caller's web session on GET. If a session is found, it is flagged as a manual logout
 * and invalidated, and the servlet session cookie and the Niagara cookies are re-sent with empty
 * values and a zero argument. The client is then redirected to /login whether or not a session was
 * found.
 */
package com.tridium.web.servlets;

import com.tridium.web.CookieUtil;
import com.tridium.web.session.NiagaraWebSession;
import com.tridium.web.session.WebSessionUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet implements the session logout.
 *
 *
 */
public final class LogoutServlet
  extends HttpServlet
{
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    NiagaraWebSession session = WebSessionUtil.getSession(req, false);
    if (session != null)
    {
      // An IllegalStateException from any step abandons the remaining cookie writes but still
      // falls through to the redirect.
      try
      {
        // mark the logout as manual before invalidating the session
        session.setAttribute("isManualLogout", Boolean.TRUE);
        session.invalidate();
        
        // servlet session cookie
        resp.addCookie(CookieUtil.createCookie("JSESSIONID", "", 0));
        
        // niagara cookies
        resp.addCookie(CookieUtil.createCookie("niagara_cfid", "", 0));
        resp.addCookie(CookieUtil.createCookie("niagara_csid", "", 0));
        resp.addCookie(CookieUtil.createCookie("niagara_origin_uri", "", 0));
        resp.addCookie(CookieUtil.createCookie("niagara_failure_cause", "", 0));
        resp.addCookie(CookieUtil.createCookie("niagara_failure_info", "", 0));
      }
      catch (IllegalStateException e) {}
    }
    // Runs in every case, so a request without a session is simply sent to the login page.
    resp.sendRedirect("/login");
  }
}
