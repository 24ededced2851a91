// Stand-in for the station framework's class javax.baja.spy.BSpyScheme.
package javax.baja.spy;

import javax.baja.file.FilePath;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "spy:/" is the index of the spy pages, "spy:/a/b" the page at that path.
 */
public final class BSpyScheme
  extends BOrdScheme
{
  public static final BSpyScheme INSTANCE = new BSpyScheme();

  private BSpyScheme() { super("spy"); }

  public OrdQuery parse(String body) { return new FilePath(getId(), body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    FilePath path = (FilePath)query;
    return new OrdTarget(base, new BSpy(SpyPages.find(path)), base.getContext());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSpyScheme.class);
}
