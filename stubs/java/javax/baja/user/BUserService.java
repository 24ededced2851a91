// Stand-in for the station framework's class javax.baja.user.BUserService.
package javax.baja.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The service whose BUser children are the users of the station.
 */
public class BUserService
  extends BComponent
  implements BIService
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserService.class);

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  public void serviceStarted() { }

  public void serviceStopped() { }

  /**
   * The user of the name; null when there is none.
   */
  public BUser getUser(String name)
  {
    BValue v = get(name);
    return v instanceof BUser ? (BUser)v : null;
  }
}
