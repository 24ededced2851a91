// Stand-in for the station framework's class javax.baja.spy.BSpy.
package javax.baja.spy;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The object that a "spy:" ORD resolves to: it holds the spy page.
 */
public final class BSpy
  extends BObject
{
  public BSpy(Spy spy)
  {
    this.spy = spy;
  }

  public Spy get() { return spy; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSpy.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final Spy spy;
}
