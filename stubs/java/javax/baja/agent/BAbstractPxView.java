// Stand-in for the station framework's class javax.baja.agent.BAbstractPxView.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A px view, a child of the component it shows: it is itself an agent on that component.
 */
public abstract class BAbstractPxView
  extends BComponent
  implements AgentInfo
{
  /** The px media, such as "hx:HxPxMedia" or "uxBuilder:UxMedia". */
  public static final Property media = newProperty(0, "", null);
  public String getMedia() { return getString(media); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractPxView.class);

  public TypeInfo getAgentType() { return getType().getTypeInfo(); }

  public BObject getInstance() { return this; }

  public String getAgentId() { return getName(); }

  public TypeInfo[] getAgentOn() { return new TypeInfo[0]; }

  public String getDisplayName(Context cx) { return getName(); }

  public BPermissions getRequiredPermissions() { return BPermissions.make("r"); }
}
