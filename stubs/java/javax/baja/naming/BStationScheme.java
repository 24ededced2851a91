// Stand-in for the station framework's class javax.baja.naming.BStationScheme.
package javax.baja.naming;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "station:" goes to the running station's root component.
 */
public final class BStationScheme
  extends BOrdScheme
{
  public static final BStationScheme INSTANCE = new BStationScheme();

  private BStationScheme() { super("station"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    if (Sys.getStation() == null) throw new UnresolvedException("No station");
    return new OrdTarget(base, Sys.getStation(), base.getContext());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationScheme.class);
}
