// Stand-in for the station framework's class javax.baja.sys.Action.
package javax.baja.sys;

public final class Action
  extends Slot
{
  Action(int flags, BFacets facets)
  {
    super(flags, facets);
  }
}
