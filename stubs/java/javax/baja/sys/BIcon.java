// Stand-in for the station framework's class javax.baja.sys.BIcon.
package javax.baja.sys;

import java.util.Collections;
import java.util.List;

import javax.baja.naming.BOrd;

public final class BIcon
  extends BSimple
{
  /**
   * A standard icon of the icons module.
   */
  public static BIcon std(String name)
  {
    return new BIcon(BOrd.make("module://icons/x16/" + name));
  }

  private BIcon(BOrd ord) { this.ord = ord; }

  public List<BOrd> getOrdList() { return Collections.singletonList(ord); }

  public String encodeToString() { return ord.toString(); }

  public BObject decodeFromString(String s) { return new BIcon(BOrd.make(s)); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BOrd ord;
}
