// Stand-in for the station framework's class javax.baja.naming.OrdTarget.
package javax.baja.naming;

import javax.baja.security.BPermissions;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * The result of resolving an ORD: the object, the context and the queries on the way.
 */
public class OrdTarget
{
  /**
   * A target that a scheme reached from the one before.
   */
  public OrdTarget(OrdTarget base, BObject object, Context cx)
  {
    this.base = base;
    this.object = object;
    this.cx = cx;
    this.viewQuery = base == null ? null : base.viewQuery;
  }

  /**
   * A copy of a resolved target (for subclasses that add to it).
   */
  protected OrdTarget(OrdTarget t)
  {
    this.base = t.base;
    this.object = t.object;
    this.cx = t.cx;
    this.ord = t.ord;
    this.queries = t.queries;
    this.viewQuery = t.viewQuery;
  }

  public BObject get() { return object; }

  public BOrd getOrd() { return ord; }

  public OrdQuery[] getOrdQueries() { return queries.clone(); }

  public ViewQuery getViewQuery() { return viewQuery; }

  public OrdTarget getBase() { return base; }

  public Context getContext() { return cx; }

  /**
   * The permissions that the context's user has on the target.
   */
  public BPermissions getPermissionsForTarget()
  {
    return cx == null || cx.getUser() == null ? BPermissions.none : cx.getUser().getPermissionsFor(object);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final OrdTarget base;
  private final BObject object;
  private final Context cx;
  BOrd ord;
  OrdQuery[] queries = new OrdQuery[0];
  ViewQuery viewQuery;
}
