// Stand-in for the station framework's class javax.baja.security.PermissionException.
package javax.baja.security;

/**
 * Thrown when a user lacks the permission for what they try to do.
 */
public class PermissionException
  extends SecurityException
{
  public PermissionException(String msg)
  {
    super(msg);
  }
}
