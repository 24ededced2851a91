// Stand-in for the station framework's class javax.baja.sys.BObject.
package javax.baja.sys;

/**
 * Root of every typed object of the station.
 */
public abstract class BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObject.class);

  public String toString(Context cx)
  {
    return toString();
  }
}
