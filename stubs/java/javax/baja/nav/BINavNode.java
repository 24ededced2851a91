// Stand-in for the station framework's class javax.baja.nav.BINavNode.
package javax.baja.nav;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A node of the navigation tree.
 */
public interface BINavNode
{
  BINavNode[] getNavChildren();

  Type TYPE = Sys.loadType(BINavNode.class);
}
