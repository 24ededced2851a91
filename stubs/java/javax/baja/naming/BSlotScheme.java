// Stand-in for the station framework's class javax.baja.naming.BSlotScheme.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "slot:/a/b" walks the slots from the station root, "slot:a/b" from the component before.
 */
public final class BSlotScheme
  extends BOrdScheme
{
  public static final BSlotScheme INSTANCE = new BSlotScheme();

  private BSlotScheme() { super("slot"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    String body = query.getBody();
    BValue v = body.startsWith("/") || !(base.get() instanceof BComponent) ? Sys.getStation() : (BComponent)base.get();
    for (String name : body.split("/"))
    {
      if (name.isEmpty()) continue;
      if (!(v instanceof BComponent) || ((BComponent)v).get(SlotPath.unescape(name)) == null)
        throw new UnresolvedException("Cannot resolve slot:" + body);
      v = ((BComponent)v).get(SlotPath.unescape(name));
    }
    if (v == null) throw new UnresolvedException("No station");
    return new OrdTarget(base, v, base.getContext());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSlotScheme.class);
}
