// Stand-in for the station framework's class javax.baja.sys.Slot.
package javax.baja.sys;

/**
 * A named member of a component: a property or an action.
 */
public abstract class Slot
{
  Slot(int flags, BFacets facets)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  public String getName() { return name; }

  public int getFlags() { return flags; }

  public BFacets getFacets() { return facets; }

  public String toString() { return name; }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  String name;
  int flags;
  final BFacets facets;
}
