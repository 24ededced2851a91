package com.tridium.web.servlets;

import com.tridium.file.util.PxFileUtil;
import com.tridium.json.JSONWriter;
import com.tridium.json.quick.QuickJSONWriter;
import com.tridium.nre.util.Version;
import com.tridium.web.RestUtil;
import com.tridium.web.WebUtil;

import java.io.IOException;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.agent.BAbstractPxView;
import javax.baja.file.types.text.BPxFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.BServletView;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebDev;
import javax.baja.web.WebOp;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to return a list of all views, with info
 * on each view.
 */
@SuppressWarnings("serial")
public final class ViewAllOrdServlet
  extends HttpServlet
{

  ///////////////////////////////////////////////////////////////////////////
  // Service Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * GET handler.
   *
   * @see RestUtil#acceptJson()
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    // Sends 406 when the client does not accept JSON, before any headers or body are set.
    RestUtil util = new RestUtil(req, resp);

    if (!util.acceptJson())
    {
      resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
      return;
    }

    // get the specific Accept for application/json.
    RestUtil.Accept accept = util.getJsonAccept();

    // if the client specified any additional params for application/json, ensure
    // we understand them.
    if (accept.isCustomMediaType() &&
          (!accept.getCustomProtocol().equals("views") || !accept.getCustomVersion().equals(version)))
    {
      resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
      return;
    }

    // set the response media type to application/json and disable all caching
    util.respond(accept, "application/json").respondNoCache();

    // The request attribute must already hold the WebOp; without it the view list cannot be
    // translated or resolved, so the request fails with 400.
    WebOp op = (WebOp)req.getAttribute("niagara.op");

    if (op == null)
    {
      LOG.log(Level.SEVERE, "No WebOp available");
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }

    try
    {
      // write out view list
      writeViewList(op, resp.getWriter());
    }
    catch (Exception e)
    {
      // Any failure while building the list, including a missing view list attribute, is logged
      // and answered with 400.
      LOG.log(Level.SEVERE, "Error in writeViewList", e);
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }
  }

  /**
   * Remove all duplicate AgentInfo's from the input list.  Sometimes
   * agents are mounted with different names.  So the agent id looks
   * different even though it is really the same.  Use the WebEnv translate
   * to get the true agent id.
   */
  public static void removeDuplicateAgents(WebOp op, AgentList list)
    throws Exception
  {
    IWebEnv env  = op.getWebEnv();

    // Walks backwards so that removing entry i never shifts an entry not yet visited.
    for (int i=list.size()-1; i>=0; --i)
    {
      AgentInfo a1 = list.get(i);
      String agentId = a1.getAgentId();
      String translatedAgentId = env.translate(op, a1).getAgentId();
      // Only an entry whose own id differs from its translated id can be dropped, and only when
      // another entry already carries the translated id. The entry mounted under the true id is
      // always kept.
      if (!translatedAgentId.equals(agentId))
      {
        boolean removeA1 = false;
        for (int j=0; j<list.size();++j)
        {
          AgentInfo a2 = list.get(j);
          if (i == j) continue;
          if (translatedAgentId.equals(a2.getAgentId()))
          {
            removeA1 = true;
            break;
          }
        }

        if (removeA1)
          list.remove(a1);
      }
    }
  }

  /**
   * Return true if the specified viewId represents the curren view
   * agentInfo.  This handles views that are mounted with an alias.
   */
  public static boolean isSelectedViewId(String viewId, AgentInfo agentInfo)
  {
    // A null id never selects a view.
    if (viewId == null) return false;

    if (agentInfo.getAgentId().equals(viewId))
    {
      return true;
    }
    else
    {
      return isWbViewInAgentOns(viewId, agentInfo);
    }
  }

  /**
   * True when a type in the agent's agentOn list has the same string form as viewId and is a
   * workbench view.
   */
  public static boolean isWbViewInAgentOns(String viewId, AgentInfo agentInfo)
  {
    for (TypeInfo typeInfo : agentInfo.getAgentOn())
    {
      if (typeInfo.toString().equals(viewId) && typeInfo.is(wbViewType))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Open and write the view list to the Writer in JSON format.
   */
  public static Writer writeViewList(WebOp op, Writer writer)
    throws Exception
  {
    HttpServletRequest req = op.getRequest();

    AgentList list = (AgentList)req.getAttribute("niagara.allViewInfos");
    // Caught by doGet, which answers 400.
    if (list == null) throw new Exception("No views information available");

    // if duplicate agents are mounted with different nicknames (aliases)
    // then they are mounted more than once on the navTree.  However, the
    // site should only present the view once.  Remove all tha aliases views.
    removeDuplicateAgents(op, list);

    // Determine which view is default
    Optional<AgentInfo> viewInfo = Optional.ofNullable((AgentInfo)req.getAttribute("niagara.viewInfo"));
    // With no current view info, the id matches nothing in the normal case, so selection falls
    // back to the agentOn search and then to the first entry.
    String defViewId = (viewInfo.isPresent() ? viewInfo.get().getAgentId() : "");

    // hand control to view list writer logic
    BOrd base = op.getOrdWithoutViewQuery();
    return writeViewList(list, base, writer, defViewId, op.getBaseOrdTarget(), op);
  }

  /**
   * Write view list using the format of
   * <code><pre>
   * { "ord": "{base}",
   *   "list": [ {view}, ... ]
   * }
   * </pre></code>
   * Where each view looks like:
   * <code><pre>
   * { "displayName": "{displayName}",
   *   "moduleName": "{moduleName}",
   *   "typeName": "{typeName}",
   *   "uri": "{uri}",
   *   "ord": "{ord}",
   *   "icon": "{icon}"
   * }
   * </pre></code>
   */
  public static Writer writeViewList(AgentList list, BOrd base, Writer writer, String defViewId, OrdTarget target, Context cx)
    throws Exception
  {
    IWebEnv env = null;
    WebOp op = null;
    ViewQuery query = null;

    if (cx instanceof WebOp)
    {
      op = (WebOp)cx;
      query = op.getViewQuery();
      env = op.getWebEnv();
    }

    JSONWriter out = QuickJSONWriter.make(writer);

    // start view list record
    out.object()
      .key("ord").value(base.toString());

    // start list of views
    out.key("list").array();

    // find the default view
    int defaultIndex = -1;
    // A non-empty view id in the request's view query takes precedence over defViewId. An entry
    // matches on either its own id or its translated id, and the first match wins.
    for (int i=0; i<list.size(); ++i)
    {
      AgentInfo agentInfo = list.get(i);
      String typeName = agentInfo.getAgentId();
      // env is non-null whenever op is, since both are set together from the WebOp.
      String mappedName = op != null ? env.translate(op, agentInfo).getAgentId() : typeName;

      if(query != null && query.getViewId() != null && !query.getViewId().isEmpty())
      {
        if ((typeName.equals(query.getViewId())) || (mappedName.equals(query.getViewId())))
        {
          defaultIndex = i;
          break;
        }
      }
      else
      {
        if ((typeName.equals(defViewId)) || (mappedName.equals(defViewId)))
        {
          defaultIndex = i;
          break;
        }
      }
    }

    // if we couldn't find default by id, then look for a
    // workbench view mounted in agentOn
    if (defaultIndex == -1)
    {
      // Second pass: match through workbench views listed in agentOn, using the same precedence
      // between the query id and defViewId.
      for (int i=0; i<list.size(); ++i)
      {
        AgentInfo agentInfo = list.get(i);
        if(query != null && query.getViewId() != null && !query.getViewId().isEmpty())
        {
          if (isSelectedViewId(query.getViewId(), agentInfo))
          {
            defaultIndex = i;
            break;
          }
        }
        else
        {
          if (isSelectedViewId(defViewId, agentInfo))
          {
            defaultIndex = i;
            break;
          }
        }
      }
    }

    // if we still couldn't find default set to first one
    if (defaultIndex == -1) defaultIndex = 0;

    // write each view
    for (int i=0; i<list.size(); ++i)
      writeView(out, list.get(i), base, target, i==defaultIndex, cx);

    // end list
    out.endArray();

    // end view list record
    out.endObject();

    // On an empty list no entries are written, so no entry is marked "def".
    return writer;
  }

  /**
   * Write a view to the JSON stream.
   */
  private static void writeView(JSONWriter out, AgentInfo a, BOrd base, OrdTarget target, boolean isDefault, Context cx)
  {
    final TypeInfo type = a.getAgentType();
    final String typeName = a.getAgentId();

    boolean hasHx = false;
    boolean hasPx = false;
    boolean hasUx = false;
    boolean hasWb = false;

    out.object();
    out.key("displayName").value(a.getDisplayName(cx));
    out.key("moduleName").value(type.getModuleName());
    out.key("typeName").value(type.getTypeName());

    // Each view's ord is the base ord plus a "view:" query for the agent id, made relative to the
    // session.
    BOrd ord = BOrd.make(base, "view:" + typeName).relativizeToSession();
    out.key("uri").value(WebUtil.toUri(target, "/ord/", ord));
    out.key("ord").value(ord.toString());

    BIcon icon = type.getIcon(cx);
    // A type without an icon gets the standard object icon, so "icon" is always present. Only the
    // first ord of the icon is used.
    if (icon == null) icon = BIcon.std("object.png");
    out.key("icon").value(WebUtil.toUri(target, "/ord/", icon.getOrdList().get(0)));

    // "def" and the flags below are written only when true; a client treats an absent key as
    // false.
    if (isDefault) out.key("def").value(true);

    if (type.is(BServletView.TYPE))
    {
      out.key("sv").value(true);
    }

    // These type fields are null when their module could not be loaded, and the check is then
    // skipped.
    if (hxViewType != null && type.is(hxViewType))
    {
      hasHx = true;

      // check if we are a UX view
      if (hxPxViewType != null)
      {
        // if this is a px view, check if it's a UX file
        if (type.is(hxPxViewType))
        {
          // get the target object
          Object o = target.get();
          // UX applies only when the view's target is a Px file, and only if UX media is preferred
          // system-wide or the file's media is the UX media type.
          if (o instanceof BPxFile)
          {
            // check the media for UX support or if the system property prefers UX
            if (PREFER_UX_MEDIA || UX_MEDIA_TYPE.equals(PxFileUtil.getMedia((BPxFile)o)))
            {
              hasUx = true;
            }
          }
        }
      }
    }

    if (widgetType != null && type.is(widgetType))
    {
      hasWb = true;
    }

    if (pxViewType != null && type.is(pxViewType))
    {
      hasPx = true;
      if (UX_MEDIA_TYPE.equals(((BAbstractPxView)a).getMedia().toString()))
      {
        hasUx = true;
      }
    }

    if (hasHx)
    {
      out.key("hx").value(true);
    }

    if (hasPx)
    {
      out.key("px").value(true);
    }

    if (hasUx)
    {
      out.key("ux").value(true);
    }

    if (hasWb)
    {
      out.key("wb").value(true);
    }

    // "wd" follows the first matching kind: UX views need the bajaui web dev setting, and other
    // hx, px or widget views need webEditors.
    if (hasUx)
    {
      if (WebDev.get("bajaui").isEnabled())
      {
        out.key("wd").value(true);
      }
    }
    else if (hasHx || hasPx || hasWb)
    {
      if (WebDev.get("webEditors").isEnabled())
      {
        out.key("wd").value(true);
      }
    }
    else
    {
      // Only concrete JavaScript types that also implement BIFormFactorMax are instantiated to
      // publish their JS ids.
      if ((type.is(BIJavaScript.TYPE))
           && (type.is(BIFormFactorMax.TYPE))
           && (!type.isAbstract()))
      {
        try
        {
          BIJavaScript o = (BIJavaScript)type.getInstance();
          JsInfo info = o.getJsInfo(cx);
          if (info.hasBuiltJs())
          {
            out.key("builtRjs").array();
            for (String id: info.getBuiltJsIds())
            {
              out.value(id);
            }
            out.endArray();
          }
          out.key("rjs").value(info.getJsId());
        }
        catch (Throwable e)
        {
          // A failure here is logged and the entry is still closed, so the rest of the list is
          // written.
          LOG.log(Level.SEVERE, "Unable to create JavaScript object instance", e);
        }
      }
    }

    out.endObject();
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final TypeInfo pxViewType = BAbstractPxView.TYPE.getTypeInfo();

  private static TypeInfo hxViewType;

  private static TypeInfo hxPxViewType;

  private static TypeInfo widgetType;

  private static TypeInfo wbViewType;

  private static final String UX_MEDIA_TYPE = "uxBuilder:UxMedia";

  /**
   * Each lookup is guarded on its own, so a missing module nulls only its own type and class
   * loading does not fail.
   */
  static
  {
    try
    {
      hxViewType = Sys.getRegistry().getType("hx:HxView");
    }
    catch (Throwable e)
    {
      hxViewType = null;
    }

    try
    {
      hxPxViewType = Sys.getRegistry().getType("hx:HxPxView");
    }
    catch (Throwable e)
    {
      hxPxViewType = null;
    }

    try
    {
      widgetType = Sys.getRegistry().getType("bajaui:Widget");
    }
    catch (Throwable e)
    {
      widgetType = null;
    }
    try
    {
      wbViewType = Sys.getRegistry().getType("workbench:WbView");
    }
    catch (Throwable e)
    {
      wbViewType = null;
    }
  }

   /**
   * A configuration property accessor. If true, then UX media
   * is preferred over PX media for associating PX Views with rich HxView presentations.
   */
  public static final boolean PREFER_UX_MEDIA = AccessController.doPrivileged((PrivilegedAction<Boolean>)() -> Boolean.getBoolean("niagara.preferUxMedia"));

  /**
   * Current version of the views protocol.
   */
  private static final Version version = new Version("1");

  /**
   * Logger.
   */
  static final Logger LOG = Logger.getLogger("web.viewAllOrdServlet");
}
