package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.http.HttpServletResponse;

/**
 * BWebServlet is a component that the web server serves at /servletName
 * while it runs.
 */
public abstract class BWebServlet
  extends BComponent
  implements BINiagaraWebServlet
{
  /** Slot for the {@code servletName} property. */
  public static final Property servletName = newProperty(0, "", null);
  public String getServletName() { return getString(servletName); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebServlet.class);

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public void started()
    throws Exception
  {
    ((BWebService)Sys.getService(BWebService.TYPE)).getWebServer().register(this);
  }

  public void stopped()
    throws Exception
  {
    BWebServer server = ((BWebService)Sys.getService(BWebService.TYPE)).getWebServer();
    if (server != null)
      server.unregister(this);
  }

////////////////////////////////////////////////////////////////
// Servlet
////////////////////////////////////////////////////////////////

  /**
   * Dispatch the op to the method of its request.
   */
  public void service(WebOp op)
    throws Exception
  {
    if (op.getRequest().getMethod().equals("GET"))
      doGet(op);
    else
      op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  public void doGet(WebOp op)
    throws Exception
  {
    op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }
}
