// Stand-in for the station framework's class javax.baja.naming.BViewScheme.
package javax.baja.naming;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "view:" names the view of the target before it.
 */
public final class BViewScheme
  extends BOrdScheme
{
  public static final BViewScheme INSTANCE = new BViewScheme();

  private BViewScheme() { super("view"); }

  public OrdQuery parse(String body) { return new ViewQuery(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    OrdTarget t = new OrdTarget(base, base.get(), base.getContext());
    t.viewQuery = (ViewQuery)query;
    return t;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BViewScheme.class);
}
