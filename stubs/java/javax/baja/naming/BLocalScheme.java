// Stand-in for the station framework's class javax.baja.naming.BLocalScheme.
package javax.baja.naming;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "local:" goes to this host.
 */
public final class BLocalScheme
  extends BOrdScheme
{
  public static final BLocalScheme INSTANCE = new BLocalScheme();

  private BLocalScheme() { super("local"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    return new OrdTarget(base, BLocalHost.INSTANCE, base.getContext());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLocalScheme.class);
}
