/*
 * Renders a spy target as a full HTML page. doGet takes the last FilePath among the op's ORD
 * queries and unwraps the Spy from the BSpy target. It then writes a page head that loads the
 * activity monitor script and spy stylesheet, builds breadcrumb links from the path, appends the
 * station name and local host when they can be read, and lets the Spy write the body.
 */
package com.tridium.web.servlets;

import com.tridium.nre.util.IPAddressUtil;

import java.net.InetAddress;

import javax.baja.file.FilePath;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.spy.BSpy;
import javax.baja.spy.Spy;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BServletView;
import javax.baja.web.WebOp;

/**
 * BSpyServlet renders a BSpy as an HTML page.
 *
 */
@NiagaraType (
  agent = @AgentOn(
    types = { "baja:Spy" }
  )
)
@NiagaraSingleton
public class BSpyServlet extends BServletView
{
////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////
  
  public static final BSpyServlet INSTANCE = new BSpyServlet();

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Define
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSpyServlet.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////
  
  protected BSpyServlet()  
  {
  }

////////////////////////////////////////////////////////////////
// WebOp callbacks
////////////////////////////////////////////////////////////////

  public void doGet(WebOp op) throws Exception
  {
    FilePath path = null;
    OrdQuery[] ordq = op.getOrdQueries();
    // Scans from the last ORD query backward and stops at the first FilePath, so the last one in
    // the list wins; path stays null if there is none.
    for(int i=ordq.length -1; i >= 0; i--)
      if (ordq[i] instanceof FilePath) { path = (FilePath)ordq[i]; break;}
    BSpy wrapper = (BSpy)op.get();
    Spy spy = wrapper.get();
    
    // Set before the HTML writer is obtained so the response carries the HTML type.
    op.setContentType("text/html");
    SpyWriter out = new SpyWriter(op.getHtmlWriter(), path, op);

    out.w("<!DOCTYPE html>");
    out.w("<html><head>");
    out.w("<script type='text/javascript' src='module://web/rc/util/activityMonitor.js'></script>");
    out.w("<script>");
    out.w("function startMonitor(){");
    out.w("window.activityMonitor.start();");
    out.w("}");
    out.w("</script>");
    out.w("<link rel='stylesheet' href='module://web/rc/spy/spy.css' type='text/css'/>");
    // The body's onload handler starts the activity monitor loaded by the script above.
    out.w("</head><body onload='startMonitor()'><div class='spy-container'>");

    //Spy Nav
    out.w("<div class='spy-nav-container'>");
    out.w("<table width='100%' class='spy-nav'><tr><td class='spy-nav-index'>");
    out.a("/", "Index");
    String href = "";
    // Each crumb links to the path up to that segment: for depth 2 with names "a" and "b" the
    // links are "/a" and "/a/b", after the fixed "/" Index link.
    for(int i=0; i < path.depth(); i++)
    {
      href += "/" + path.nameAt(i);
      out.w(" | ").a(href, path.nameAt(i));
    }
    out.w("</td><td class='spy-nav-station'>");

    try {
      String stationName = Sys.getStation().getStationName();
      String localHostString;
      try {
        // The local host is chosen relative to the client's address; if parsing or that lookup
        // throws, the null variant is used instead.
        InetAddress remoteAddress = IPAddressUtil.numericStringToInetAddress(op.getRequest().getRemoteAddr());
        InetAddress localhost = Sys.getLocalHost(remoteAddress);
        localHostString = localhost.toString();
      } catch(Exception ignore) {
        localHostString = Sys.getLocalHost(null).toString();
      }
      out.w(stationName + " [" + localHostString + "]");
    } catch(Throwable t) {
      // station info is left out when it is not available
    }

    out.w("</tr></table></div><hr>");

    spy.write(out);
    // Closes the container div opened after the head, then flushes the page to the client.
    out.w("</div></body></html>").flush();
  }
}
