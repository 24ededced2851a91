// Stand-in for the station framework's class javax.baja.sys.BInteger.
package javax.baja.sys;

public final class BInteger
  extends BSimple
{
  public static final BInteger DEFAULT = new BInteger(0);

  public static BInteger make(int i) { return new BInteger(i); }

  private BInteger(int i) { this.i = i; }

  public int getInt() { return i; }

  public String encodeToString() { return String.valueOf(i); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s.trim())); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInteger.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final int i;
}
