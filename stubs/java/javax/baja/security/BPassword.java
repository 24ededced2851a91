// Stand-in for the station framework's class javax.baja.security.BPassword.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A password. Its text is read only through getValue(): the encoding (and so
 * toString) is the mask "****"; decoding takes the string as a new password text.
 */
public final class BPassword
  extends BSimple
{
  public static final BPassword DEFAULT = new BPassword("");

  public static BPassword make(String text) { return text == null || text.isEmpty() ? DEFAULT : new BPassword(text); }

  private BPassword(String text) { this.text = text; }

  public String getValue() { return text; }

  public String encodeToString() { return MASK; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o)
  {
    return o instanceof BPassword && ((BPassword)o).text.equals(text);
  }

  public int hashCode() { return text.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPassword.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final String MASK = "****";

  private final String text;
}
