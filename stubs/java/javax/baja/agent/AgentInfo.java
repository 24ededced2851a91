// Stand-in for the station framework's class javax.baja.agent.AgentInfo.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.security.BPermissions;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * An agent (such as a view) that can be used on an object.
 */
public interface AgentInfo
{
  TypeInfo getAgentType();

  BObject getInstance();

  String getAgentId();

  TypeInfo[] getAgentOn();

  String getDisplayName(Context cx);

  BPermissions getRequiredPermissions();
}
