// Stand-in for the station framework's class javax.baja.sys.BIUnlinkable.
package javax.baja.sys;

/**
 * Marks a value that must not be linked or set from outside (e.g. a password).
 */
public interface BIUnlinkable
{
  Type TYPE = Sys.loadType(BIUnlinkable.class);
}
