// Stand-in for the station framework's class javax.baja.security.BAbstractAuthenticator.
package javax.baja.security;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * How a user proves who they are; the user's "authenticator" child.
 */
public abstract class BAbstractAuthenticator
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractAuthenticator.class);
}
