// Stand-in for the station framework's class javax.baja.agent.AgentList.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

public final class AgentList
{
  public int size() { return list.size(); }

  public AgentInfo get(int index) { return list.get(index); }

  public void add(AgentInfo info) { list.add(info); }

  public void remove(AgentInfo info) { list.remove(info); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final List<AgentInfo> list = new ArrayList<>();
}
