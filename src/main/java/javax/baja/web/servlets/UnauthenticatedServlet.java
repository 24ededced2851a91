package javax.baja.web.servlets;

import javax.servlet.http.HttpServlet;

/**
 * A servlet that the web server serves without a login.
 */
public abstract class UnauthenticatedServlet
  extends HttpServlet
{
}
