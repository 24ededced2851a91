// Stand-in for the station framework's class javax.baja.naming.BOrd.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An object resolution descriptor: queries "scheme:body" joined by '|'.
 */
public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s) { return s == null || s.isEmpty() ? NULL : new BOrd(s); }

  public static BOrd make(BOrd base, String s)
  {
    return base == null || base.isNull() ? make(s) : new BOrd(base.s + "|" + s);
  }

  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return s.equals("null"); }

  public OrdQuery[] parse()
  {
    List<OrdQuery> list = new ArrayList<>();
    if (!isNull())
    {
      for (String part : s.split("\\|"))
      {
        int colon = part.indexOf(':');
        String scheme = colon < 0 ? part : part.substring(0, colon);
        String body = colon < 0 ? "" : part.substring(colon + 1);
        BOrdScheme sch = BOrdScheme.lookup(scheme);
        list.add(sch != null ? sch.parse(body) : new BasicQuery(scheme, body));
      }
    }
    return list.toArray(new OrdQuery[0]);
  }

  /**
   * Resolve each query in turn, starting at the base object.
   */
  public OrdTarget resolve(BObject base, Context cx) throws Exception
  {
    OrdQuery[] queries = parse();
    OrdTarget target = new OrdTarget(null, base, cx);
    for (OrdQuery q : queries)
    {
      BOrdScheme scheme = BOrdScheme.lookup(q.getScheme());
      if (scheme == null) throw new UnresolvedException("Unknown scheme: " + q.getScheme());
      target = scheme.resolve(target, q);
    }
    target.ord = this;
    target.queries = queries;
    return target;
  }

  /**
   * The ORD without its host part (local:), as a session of this station sees it.
   */
  public BOrd relativizeToSession()
  {
    StringBuilder b = new StringBuilder();
    for (OrdQuery q : parse())
      if (!q.getScheme().equals("local")) b.append(b.length() > 0 ? "|" : "").append(q);
    return make(b.toString());
  }

  public String encodeToString() { return s; }

  public BObject decodeFromString(String s) { return make(s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final String s;
}
