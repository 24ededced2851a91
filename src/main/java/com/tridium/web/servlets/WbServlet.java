package com.tridium.web.servlets;

import java.io.Writer;

import javax.baja.agent.AgentInfo;
import javax.baja.naming.BOrd;
import javax.baja.web.js.BIJavaScript;

import com.tridium.web.RequireJsUtil;

/**
 * WbServlet writes the page of a view that runs in the browser (a px, workbench
 * or JavaScript view): the RequireJS configuration, the view's ORD and, for a
 * JavaScript view, its RequireJS module.
 */
public final class WbServlet
{
  private WbServlet()
  {
  }

  public static void serviceView(AgentInfo view, NWebOp op)
    throws Exception
  {
    BOrd viewOrd = BOrd.make(op.getOrdWithoutViewQuery(), "view:" + view.getAgentId());
    op.setContentType("text/html; charset=UTF-8");
    Writer out = op.getResponse().getWriter();
    out.write("<!DOCTYPE html>\n<html><head><title>" + escape(view.getDisplayName(op)) + "</title>\n");
    RequireJsUtil.make(false, op).requirejs(out);
    out.write("</head><body>\n<div class='wb-view' data-ord='" + escape(viewOrd.toString()) + "'></div>\n");
    if (view.getAgentType().is(BIJavaScript.TYPE))
    {
      String jsId = ((BIJavaScript)view.getInstance()).getJsInfo(op).getJsId();
      out.write("<script type='text/javascript'>require(['" + escape(jsId) + "']);</script>\n");
    }
    out.write("</body></html>\n");
    out.flush();
  }

  private static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
  }
}
