package javax.baja.web;

import javax.baja.agent.AgentInfo;

/**
 * IWebEnv is the web environment of a session: the profile that views
 * are shown in, and the mapping of agents to the ones it shows.
 */
public interface IWebEnv
{
  /**
   * The web profile of the environment, or null when it has none.
   */
  BIWebProfile getWebProfile(WebOp op);

  /**
   * The agent that this environment shows in place of the given one.
   */
  AgentInfo translate(WebOp op, AgentInfo agent);
}
