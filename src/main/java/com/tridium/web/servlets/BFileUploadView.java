/*
 * Forwards PUT requests on text files into one shared FileServlet, as a view that needs write
 * permission on file:ITextFile targets. The constructor initializes the servlet once through an
 * inline ServletConfig whose context comes from a field. Each doPut refreshes that field from the
 * request and tags the request with the op before delegating.
 */
package com.tridium.web.servlets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BServletView;
import javax.baja.web.WebOp;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * This wraps the file upload servlet in a WebOp.
 *
 */
@NiagaraType (
  agent = @AgentOn(
    types = { "file:ITextFile" },
    requiredPermissions = "w"
  )
)
@NiagaraSingleton
public final class BFileUploadView extends BServletView
{
////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////
  
  public static final BFileUploadView INSTANCE = new BFileUploadView();

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Define
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileUploadView.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
 
  private BFileUploadView()
  {
    try
    {
      servlet.init(
       new ServletConfig() 
       {
        public String getServletName()
        {
          return "fileUploadView";
        }

         public ServletContext getServletContext()
         {
           // Read on each call, so it is null until the first doPut has stored a request's
           // context.
           return servletContext;
         }

         public String getInitParameter(String name)
         {
           return null;
         }

         public Enumeration<String> getInitParameterNames() 
         {
           // Shared empty enumeration, so no init parameter names are ever reported.
           return blankEnum;
         }
       });   
    }
    catch (ServletException e)
    {
      // An init failure is only printed, so INSTANCE is still built.
      e.printStackTrace();
    }
  }
  
////////////////////////////////////////////////////////////////
// Servlet
////////////////////////////////////////////////////////////////
  
  @Override
  public void doPut(WebOp op) throws Exception
  {
    // Stores the op under "niagara.target" before the servlet runs, so code reading that attribute
    // during service sees this op.
    op.getRequest().setAttribute("niagara.target", op);
    // Assigned before service so the config reports this request's context.
    servletContext = op.getRequest().getServletContext();
    servlet.service(op.getRequest(), op.getResponse());
  }

////////////////////////////////////////////////////////////////
// Infra
////////////////////////////////////////////////////////////////

  private final FileServlet servlet = new FileServlet();
  private ServletContext servletContext;

////////////////////////////////////////////////////////////////
// Statics
////////////////////////////////////////////////////////////////

  private static final Enumeration<String> blankEnum =
    Collections.enumeration(new ArrayList<String>());
}
