// Stand-in for the station framework's class javax.baja.user.BUser.
package javax.baja.user;

import javax.baja.naming.BOrd;
import javax.baja.security.BAbstractAuthenticator;
import javax.baja.security.BPasswordAuthenticator;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A user of the station, a child of the user service named by its username.
 */
public class BUser
  extends BComponent
{
  public static final Property permissions = newProperty(0, BPermissions.none, null);
  public static final Property superUser = newProperty(0, false, null);
  public static final Property authenticator = newProperty(0, new BPasswordAuthenticator(), null);
  public static final Property homeOrd = newProperty(0, BOrd.make("station:|slot:/"), null);

  public BPermissions getPermissions() { return (BPermissions)get(permissions); }
  public void setPermissions(BPermissions v) { set(permissions, v, null); }

  public boolean getSuperUser() { return getBoolean(superUser); }
  public void setSuperUser(boolean v) { setBoolean(superUser, v, null); }

  public BAbstractAuthenticator getAuthenticator() { return (BAbstractAuthenticator)get(authenticator); }

  public BOrd getHomeOrd() { return (BOrd)get(homeOrd); }
  public void setHomeOrd(BOrd v) { set(homeOrd, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUser.class);

  /**
   * The username: the user's slot name in the user service.
   */
  public String getUsername() { return getName(); }

  /**
   * The user's permissions on an object: all for a super user, else its permissions
   * (which hold on every object of the station).
   */
  public BPermissions getPermissionsFor(BObject target)
  {
    return getSuperUser() ? BPermissions.all : getPermissions();
  }

  /**
   * Throw unless the user may write the slot of the target (admin write).
   */
  public void checkWrite(BComponent target, Property slot)
  {
    if (!getPermissionsFor(target).has('W'))
      throw new PermissionException("User " + getUsername() + " may not write " + slot + " of " + target);
  }

  public String toString() { return getUsername(); }
}
