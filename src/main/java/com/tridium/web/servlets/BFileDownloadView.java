/*
 * Serves data files for download by routing GET requests into one shared FileServlet. The private
 * constructor initializes that servlet once, through an inline ServletConfig that reads its
 * context from a field. Each doGet refreshes that field from the request, tags the request with
 * the op, sets a Content-Disposition header from the file name and then hands request and response
 * to the servlet.
 */
package com.tridium.web.servlets;

import com.tridium.web.HttpHeaderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.baja.file.BIFile;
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
 * BFileDownloadView is a view which provides download access
 * to IDataFiles.  It is a wrapper to the FileServlet.  The
 * agent on index is BIDataFile with requires read permission.
 *
 */
@NiagaraType (
  agent = @AgentOn(
    types = { "baja:IDataFile" },
    requiredPermissions = "r"
  )
)
@NiagaraSingleton
public final class BFileDownloadView extends BServletView
{
////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////
  
  public static final BFileDownloadView INSTANCE = new BFileDownloadView();

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Define
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileDownloadView.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
 
  private BFileDownloadView()
  {
    try
    {
      // Runs while the static INSTANCE is being built, before any request has stored a servlet
      // context.
      servlet.init(
       new ServletConfig() 
       {
        public String getServletName()
        {
          return "fileDownloadView";
        }

         public ServletContext getServletContext()
         {
           // Read at call time rather than captured, so it returns null until the first doGet and
           // afterwards the context of the latest request.
           return servletContext;
         }

         public String getInitParameter(String name)
         {
           // No init parameters are supplied: every lookup returns null and the names enumeration
           // is empty.
           return null;
         }

         public Enumeration<String> getInitParameterNames() 
         {
           return blankEnum;
         }
       });   
    }
    catch (ServletException e)
    {
      // A failed init is only printed; construction still completes, so INSTANCE exists.
      e.printStackTrace();
    }
  }

////////////////////////////////////////////////////////////////
// Servlet
////////////////////////////////////////////////////////////////
  
  @Override
  public void doGet(WebOp op) throws Exception
  {
    op.getRequest().setAttribute("niagara.target", op);
    // A target that does not implement BIFile fails here with ClassCastException, before any
    // header is written.
    BIFile file = (BIFile)op.get();
    // Set before service so the header is on the response before the servlet writes the body.
    op.getResponse().setHeader(
      "Content-Disposition",
      HttpHeaderUtil.getContentDispositionFileName(file.getFileName(), false));
    // Must come before service so the config's getServletContext returns this request's context.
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
