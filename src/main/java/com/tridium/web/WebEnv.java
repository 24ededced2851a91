package com.tridium.web;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.BAbstractPxView;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIWebProfile;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;

/**
 * WebEnv is a web environment of a client environment (known by its id):
 * it shows a workbench view through the agent that is mounted on it.
 */
public class WebEnv
  implements IWebEnv
{
  public WebEnv(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return id;
  }

  /**
   * No web profile is chosen by a plain environment.
   */
  public BIWebProfile getWebProfile(WebOp op)
  {
    return null;
  }

  /**
   * A workbench view is shown by the agent that names it in its agentOn types.
   */
  public AgentInfo translate(WebOp op, AgentInfo agent)
  {
    if (wbView == null || !agent.getAgentType().is(wbView))
      return agent;
    for (TypeInfo t : Sys.getRegistry().getConcreteTypes(agent.getAgentType()))
      for (TypeInfo on : t.getAgentOn())
        if (on.is(agent.getAgentType())) return t;
    return agent;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public static final WebEnv DEFAULT = new WebEnv("default");

  public static final Type pxView = BAbstractPxView.TYPE;
  public static final TypeInfo wbView = find("workbench:WbView");
  public static final Type wbProfile = find("workbench:WbProfile") == null ? null : find("workbench:WbProfile").getType();

  private static TypeInfo find(String spec)
  {
    try
    {
      return Sys.getRegistry().getType(spec);
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  private final String id;
}
