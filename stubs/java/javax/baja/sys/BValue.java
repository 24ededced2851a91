// Stand-in for the station framework's class javax.baja.sys.BValue.
package javax.baja.sys;

/**
 * A value that a property can hold.
 */
public abstract class BValue
  extends BObject
{
  public boolean isSimple() { return this instanceof BSimple; }

  public BSimple asSimple() { return (BSimple)this; }

  /**
   * A value of its own for a new slot: simples are shared, the rest are made anew.
   */
  public BValue newCopy()
  {
    try
    {
      return getClass().newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot copy " + getType(), e);
    }
  }

  public static final Type TYPE = Sys.loadType(BValue.class);
}
