// Stand-in for the station framework's class javax.baja.sys.BSimple.
package javax.baja.sys;

import java.io.IOException;

/**
 * An immutable value with a string encoding.
 */
public abstract class BSimple
  extends BValue
{
  public abstract String encodeToString();

  public abstract BObject decodeFromString(String s) throws IOException;

  public BValue newCopy() { return this; }

  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && encodeToString().equals(((BSimple)o).encodeToString());
  }

  public int hashCode() { return encodeToString().hashCode(); }

  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BSimple.class);
}
