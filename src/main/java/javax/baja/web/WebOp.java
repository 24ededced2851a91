package javax.baja.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.user.BUser;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.tridium.web.WebEnv;

/**
 * WebOp is the resolved target of a web request, with the request, the
 * response and the Context of the user who made it.
 */
public class WebOp
  extends OrdTarget
  implements Context
{
  public WebOp(OrdTarget target, Context cx, HttpServletRequest req, HttpServletResponse resp)
  {
    super(target);
    this.cx = cx;
    this.req = req;
    this.resp = resp;
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public HttpServletRequest getRequest() { return req; }

  public HttpServletResponse getResponse() { return resp; }

  public String getPathInfo() { return req.getPathInfo(); }

  public void setContentType(String contentType) { resp.setContentType(contentType); }

  public PrintWriter getHtmlWriter() throws IOException { return resp.getWriter(); }

  /**
   * The web environment that the session chose (see BClientEnvServlet), else the default one.
   */
  public IWebEnv getWebEnv()
  {
    Object env = req.getSession(true).getAttribute("webenv");
    return env instanceof IWebEnv ? (IWebEnv)env : WebEnv.DEFAULT;
  }

  /**
   * The ORD of the target without its view query.
   */
  public BOrd getOrdWithoutViewQuery()
  {
    BOrd ord = null;
    for (OrdQuery q : getOrdQueries())
      if (!(q instanceof ViewQuery)) ord = BOrd.make(ord, q.toString());
    return ord == null ? BOrd.NULL : ord;
  }

  /**
   * The target that the view is on: the one before the view query.
   */
  public OrdTarget getBaseOrdTarget()
  {
    return getViewQuery() != null && getBase() != null ? getBase() : this;
  }

  public void redirectToHome() throws IOException
  {
    resp.sendRedirect("/");
  }

////////////////////////////////////////////////////////////////
// Context
////////////////////////////////////////////////////////////////

  public BUser getUser() { return cx.getUser(); }

  public BFacets getFacets() { return cx.getFacets(); }

  public Object getFacet(String name) { return cx.getFacet(name); }

  public String getLanguage() { return cx.getLanguage(); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final Context cx;
  private final HttpServletRequest req;
  private final HttpServletResponse resp;
}
