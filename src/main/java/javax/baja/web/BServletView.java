/*
 * Base class for views that answer a request themselves: service sends GET and PUT to doGet and
 * doPut, and both default to a 405 reply, so a subclass overrides only the methods it supports.
 */
package javax.baja.web;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.http.HttpServletResponse;

/**
 * BServletView is a view that answers a web request itself.
 */
public abstract class BServletView
  extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BServletView.class);

  protected BServletView()
  {
  }

  /**
   * Dispatch the op to the method of its request.
   */
  public void service(WebOp op)
    throws Exception
  {
    String method = op.getRequest().getMethod();
    // Method names are compared case-sensitively, so HEAD, POST or a lowercase "get" all receive
    // 405.
    if (method.equals("GET"))
      doGet(op);
    else if (method.equals("PUT"))
      doPut(op);
    else
      op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  public void doGet(WebOp op)
    throws Exception
  {
    op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  public void doPut(WebOp op)
    throws Exception
  {
    op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }
}
