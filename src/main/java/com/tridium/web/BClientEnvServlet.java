/*
 * Servlet that picks a client web environment from the request path, stores it in the HTTP session
 * and redirects to the home page. The path names "default" and "desktop" use a fresh default
 * environment. Any other name is looked up among the web service's client environments, and the
 * request gets a 404 when that environment is missing, disabled or yields no web environment.
 */
package com.tridium.web;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BClientEnvironment;
import javax.baja.web.BDefaultClientEnvironment;
import javax.baja.web.BWebService;
import javax.baja.web.BWebServlet;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletResponse;

@NiagaraType
@NiagaraProperty(
  name = "servletName",
  override = true,
  type = "String",
  defaultValue = "webenv",
  flags = Flags.READONLY
)
public class BClientEnvServlet extends BWebServlet
{

  /** Slot for the {@code servletName} property. */
  public static final Property servletName = 
      newProperty(Flags.READONLY, "webenv", null);

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BClientEnvServlet.class);

////////////////////////////////////////////////////////////////
// Callback
////////////////////////////////////////////////////////////////  
  
  @Override
  public void doGet(WebOp op)
    throws Exception
  {
    // parse environment from URL path
    String envId = op.getPathInfo();
    // An empty path or a bare "/" names no environment; a path such as "/kiosk" becomes "kiosk"
    // below.
    if (envId.length() <= 1) 
    {
      op.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    envId = envId.substring(1);
    IWebEnv webenv = null;
    
    // check for default environment
    if (envId.equals("default") || envId.equals("desktop"))
    {
      // Any earlier profileConfig session attribute is dropped before a new environment is chosen.
      op.getRequest().getSession(true).removeAttribute("profileConfig");
      webenv = new BDefaultClientEnvironment().getWebEnv(op);
    }
    else
    {
      // client environment
      BWebService web = (BWebService)Sys.getService(BWebService.TYPE);
      BClientEnvironment env = (BClientEnvironment)web.getClientEnvironments().get(envId);
      // A disabled environment is treated the same as an unknown one.
      if (env == null || env.getStatus().isDisabled())
      {
        op.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
      
      // The old profileConfig is dropped only after the environment passes the checks, so a 404
      // leaves the session untouched.
      op.getRequest().getSession(true).removeAttribute("profileConfig");
      webenv = env.getWebEnv(op);
      if (webenv == null) 
      {
        op.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
    }

    // store web environment in the current session
    op.getRequest().getSession(true).setAttribute("webenv", webenv);
    // The environment is stored before the redirect, so the request that follows finds it in the
    // session.
    op.redirectToHome();
  }

}
