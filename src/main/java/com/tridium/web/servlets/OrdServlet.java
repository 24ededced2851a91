/*
 * Sends GET, POST, PUT, DELETE, TRACE and OPTIONS for an ORD request to one handler. That handler
 * checks, in order, that the request carries a target and an op, and that the ui license, plus
 * ui.wb for workbench profiles, allows non-spy targets. It then checks that views were resolved
 * and one was chosen, and renders that view. Rendering goes to WbServlet for px, wb and
 * form-factor-max JavaScript views, to the view's own service method for servlet views, or, for
 * GET on an exporter, sets properties from view parameters and exports. License flags are read
 * once in init and cleared in destroy.
 */
package com.tridium.web.servlets;

import com.tridium.web.HttpHeaderUtil;
import com.tridium.web.WebEnv;
import com.tridium.web.WebUtil;
import com.tridium.web.warmup.BWebWarmupConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.file.BExporter;
import javax.baja.license.Feature;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SlotPath;
import javax.baja.naming.ViewQuery;
import javax.baja.registry.TypeInfo;
import javax.baja.security.BPermissions;
import javax.baja.spy.BSpy;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIUnlinkable;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.BIWebProfile;
import javax.baja.web.BServletView;
import javax.baja.web.BWebService;
import javax.baja.web.IWebEnv;
import javax.baja.web.js.BIJavaScript;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that handles basic ORD requests from HTTP requests.
 */
public final class OrdServlet
  extends HttpServlet
{
  public void init(ServletConfig config) throws ServletException
  {
    // super.init runs first so the servlet config is stored before anything here can log.
    super.init(config);
    try
    {
      // read the license features once at init
      BWebService service = (BWebService)Sys.getService(BWebService.TYPE);
      // Any failure here, such as a missing web service or feature, leaves both flags false, so
      // every non-spy request is refused with 403.
      Feature feature = service.getLicenseFeature();

      // false is passed as the default for each feature entry.
      licenseUi = feature.getb("ui", false);
      licenseWb = feature.getb("ui.wb", false);
    }
    catch (Throwable ignored)
    {
    }
  }

  /**
   * Clearing the flags makes a destroyed instance refuse non-spy requests until init runs again.
   */
  public void destroy()
  {
    licenseUi = false;
    licenseWb = false;
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    doService(req, resp);
  }

  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    doService(req, resp);
  }

  protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    doService(req, resp);
  }

  protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    doService(req, resp);
  }

  protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    doService(req, resp);
  }

  protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    doService(req, resp);
  }

  /**
   * All inputs arrive as request attributes set before this servlet runs: target, op, all view
   * infos, the chosen view info and the required permissions. Each failed phase logs and ends the
   * response at once.
   */
  private void doService(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    // signal web activity has started
    BWebWarmupConfig.webActivity();

    // phases:
    // 1) target exists
    // 2) op exists
    // 3) licensing
    // 4) views exist
    // 5) correct view found
    // 6) view rendered

    // target
    OrdTarget target = (OrdTarget)req.getAttribute("niagara.target");
    if (target == null)
    {
      log("No Target available");
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    // op
    NWebOp op = (NWebOp)req.getAttribute("niagara.op");
    if (op == null)
    {
      log("No WebOp available");
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    IWebEnv env = op.getWebEnv();

    // licensing
    if (!(target.get() instanceof BSpy))
    {
      // the ui can't be used without the ui feature license
      if (!licenseUi)
      {
        // warningPrinted is shared by both license checks, so only the first refusal of either
        // kind is logged as severe.
        if (warningPrinted.compareAndSet(false, true))
        {
          log.severe("web ui not licensed");
        }
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }

      // check for and enforce wb license
      if (!licenseWb && WebEnv.wbProfile != null)
      {
        // Only a web profile whose type is the wb profile type is blocked; other profiles pass
        // without ui.wb.
        BIWebProfile profile = env.getWebProfile(op);
        if (profile != null && profile.getType().is(WebEnv.wbProfile))
        {
          if (warningPrinted.compareAndSet(false, true))
          {
            log.severe("web ui.wb not licensed");
          }
          resp.sendError(HttpServletResponse.SC_FORBIDDEN);
          return;
        }
      }
    }

    // views
    AgentList allViewInfos = (AgentList)req.getAttribute("niagara.allViewInfos");
    if (allViewInfos == null || allViewInfos.size() == 0)
    {
      log("No views available");
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    // viewInfo
    AgentInfo viewInfo = (AgentInfo)req.getAttribute("niagara.viewInfo");
    // With views available but none chosen, the request is treated as a permission failure and
    // answered with 403.
    if (viewInfo == null)
    {
      BPermissions actual = op.getPermissionsForTarget();
      BPermissions required = (BPermissions)req.getAttribute("niagara.viewInfoRequiredPerm");
      if (required == null)
      {
        // Only affects the log message, which shows BPermissions.all when no required permission
        // was recorded.
        required = BPermissions.all;
      }
      log("User has no permissions to access view: '" + actual + "' < '" + required + "'");
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    // rendering view
    try
    {
      TypeInfo viewTypeInfo = viewInfo.getAgentType();
      // check for desktop views and wbview views and route them to WbServlet
      if (viewTypeInfo.is(WebEnv.pxView) ||
          (WebEnv.wbView != null && viewInfo.getAgentType().is(WebEnv.wbView)) ||
          (viewTypeInfo.is(BIFormFactorMax.TYPE) && viewTypeInfo.is(BIJavaScript.TYPE))
        )
      {
        // Desktop px views, wb views when that type is known, and views that are both
        // form-factor-max and JavaScript are all rendered by WbServlet.
        WbServlet.serviceView(viewInfo, op);
        return;
      }
      BObject view = viewInfo.getInstance();

      if (view instanceof BServletView)
      {
        BServletView servletView = (BServletView)view;
        servletView.service(op);
      }
      else
      {
        // Exports only on GET; other methods on an exporter, and any other kind of view, get 404.
        if (view instanceof BExporter && "GET".equals(req.getMethod()))
        {
          final BExporter exporter = (BExporter)view;
          resp.setContentType(exporter.getFileMimeType());

          // Parameters come from the target's view query; without one the map is empty and no
          // properties or file name are applied.
          final Map<String, String> parameters = OrdServlet.getViewParameters(target);

          if (!parameters.isEmpty())
          {
            applyParametersToProperties(parameters, exporter, op);
            // The file name header is set only when parameters exist and include fileName.
            if (parameters.containsKey(FILE_NAME_PARAMETER_KEY))
            {
              final String downloadFileName = OrdServlet.makeDownloadFileName(parameters.get(FILE_NAME_PARAMETER_KEY), exporter.getFileExtension());
              OrdServlet.setDownloadFileNameOnResponse(downloadFileName, resp);
            }
          }
          // Runs after content type, properties and header are applied, so the export sees the
          // updated properties.
          exporter.export(op);
        }
        else
        {
          resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
      }
    }
    catch (Throwable e)
    {
      // Any Throwable from rendering, including a failed parameter decode, is logged and reported
      // to the user as 404.
      log(e.getMessage(), e);
      WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_NOT_FOUND, e, op);
    }
  }

  private static Map<String, String> getViewParameters(OrdTarget target)
  {
    final ViewQuery viewQuery = target.getViewQuery();
    return viewQuery == null ? Collections.<String, String>emptyMap() : viewQuery.getParameters();
  }

  private static void setDownloadFileNameOnResponse(final String fileName, final HttpServletResponse response)
  {
    response.setHeader(
      "Content-Disposition",
      HttpHeaderUtil.getContentDispositionFileName(fileName, true));
  }

  /**
   * Joins with a dot: ("report", "csv") becomes "report.csv".
   */
  private static String makeDownloadFileName(final String fileName, final String fileExtension)
  {
    return fileName + "." + fileExtension;
  }

  // helper method - given a parameter map, find the corresponding properties and set the values
  private static void applyParametersToProperties(Map<String, String> parameters, BComponent component, Context cx)
    throws IOException
  {
    // Boolean.valueOf is true only for "true" in any letter case, so a missing ve parameter means
    // no unescaping; it is read before the loop so it applies whatever the map order.
    boolean isValueEscaped = Boolean.valueOf(parameters.get("ve"));
    for (String name : parameters.keySet())
    {
      Property property = component.getProperty(name);
      // Parameter names without a matching property are skipped, as are non-simple and
      // security-sensitive values.
      if (property != null)
      {
        BValue value = component.get(property);
        if (isValueDecodableFromParameter(value))
        {
          String paramValue = parameters.get(name);
          // The ve entry itself is never unescaped; other values pass through SlotPath.unescape
          // when ve is true.
          if (!name.equals("ve") && isValueEscaped)
            paramValue = SlotPath.unescape(paramValue);
          // The current value's own type parses the string, so the new value keeps the property's
          // type; a parse failure propagates to the catch in doService.
          final BValue newValue = (BValue)value.asSimple().decodeFromString(paramValue);
          component.set(property, newValue, cx);
        }
      }
    }
  }

  /**
   * Returns true if the value should be decodable from a request parameter.
   */
  private static boolean isValueDecodableFromParameter(BValue value)
  {
    if (!value.isSimple())
      return false;
    if (isSecuritySensitive(value))
      return false;
    return true;
  }

  /**
   * Returns true if the value is security sensitive.
   */
  private static boolean isSecuritySensitive(BValue value)
  {
    // BIUnlinkable and BBlob values are never set from request parameters.
    return value instanceof BIUnlinkable || value instanceof BBlob;
  }

  /**
   * Static, so the one-time warning is shared across every OrdServlet instance.
   */
  private static final AtomicBoolean warningPrinted = new AtomicBoolean(false);
  private static final Logger log = Logger.getLogger("web");
  private boolean licenseUi;
  private boolean licenseWb;

  /**
   * Name of the view parameter that, when present, sets the download file name.
   */
  public static final String FILE_NAME_PARAMETER_KEY = "fileName";
}
