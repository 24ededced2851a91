// Stand-in for the station framework's class javax.baja.sys.Property.
package javax.baja.sys;

public final class Property
  extends Slot
{
  Property(String name, int flags, BValue def, BFacets facets)
  {
    super(flags, facets);
    this.name = name;
    this.def = def;
  }

  public BValue getDefaultValue() { return def; }

  /**
   * The type of the value that the property holds.
   */
  public Type getType() { return def.getType(); }

  public boolean isDynamic() { return dynamic; }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  BValue def;
  boolean dynamic;
}
