package com.tridium.web.servlets;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.file.BExporter;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.registry.TypeInfo;
import javax.baja.security.BPermissions;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.web.BServletView;
import javax.baja.web.WebOp;
import javax.baja.web.js.BIJavaScript;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.tridium.web.WebEnv;

/**
 * NWebOp is the WebOp that the web server makes for a request: the ORD
 * resolved for the session's user, with the views of its target.
 */
public final class NWebOp
  extends WebOp
{
  /**
   * Resolve the ORD for the user and put on the request what OrdServlet and
   * ViewAllOrdServlet read: niagara.target, niagara.op, niagara.allViewInfos,
   * niagara.viewInfo (the view that the ORD names, else the first, when the user
   * has its required permissions) and niagara.viewInfoRequiredPerm.
   */
  public NWebOp(BOrd ord, BUser user, HttpServletRequest req, HttpServletResponse resp)
    throws Exception
  {
    this(ord.resolve(BLocalHost.INSTANCE, makeContext(req, user)), req, resp);

    AgentList views = new AgentList();
    AgentList agents = Sys.getRegistry().getAgents(get());
    for (int i = 0; i < agents.size(); ++i)
      if (isView(agents.get(i).getAgentType())) views.add(agents.get(i));

    ViewQuery query = getViewQuery();
    AgentInfo view = views.size() == 0 ? null : views.get(0);
    for (int i = 0; i < views.size(); ++i)
      if (query != null && views.get(i).getAgentId().equals(query.getViewId())) view = views.get(i);

    req.setAttribute("niagara.target", this);
    req.setAttribute("niagara.op", this);
    req.setAttribute("niagara.allViewInfos", views);
    if (view != null)
    {
      BPermissions required = view.getRequiredPermissions();
      if (getPermissionsForTarget().includes(required))
        req.setAttribute("niagara.viewInfo", view);
      else
        req.setAttribute("niagara.viewInfoRequiredPerm", required);
    }
  }

  private NWebOp(OrdTarget target, HttpServletRequest req, HttpServletResponse resp)
  {
    super(target, target.getContext(), req, resp);
  }

  /**
   * The Context of a request: the user, the request's language and the facets
   * isSecure and remoteAddr.
   */
  public static Context makeContext(HttpServletRequest req, BUser user)
  {
    BFacets facets = BFacets.make(
      BFacets.make("isSecure", BBoolean.make(req.isSecure())),
      BFacets.make("remoteAddr", BString.make(req.getRemoteAddr())));
    return new BasicContext(user, req.getLocale().toLanguageTag(), facets);
  }

  private static boolean isView(TypeInfo type)
  {
    return type.is(BServletView.TYPE) || type.is(BExporter.TYPE) || type.is(WebEnv.pxView) ||
           type.is(BIJavaScript.TYPE) || type.is(WebEnv.wbView);
  }
}
