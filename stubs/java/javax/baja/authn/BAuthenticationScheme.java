// Stand-in for the station framework's class javax.baja.authn.BAuthenticationScheme.
package javax.baja.authn;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A way of logging in, a child of the authentication service.
 */
public abstract class BAuthenticationScheme
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAuthenticationScheme.class);
}
