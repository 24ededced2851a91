// Stand-in for the station framework's class javax.baja.sys.Flags.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 0x01;
  public static final int TRANSIENT = 0x02;
  public static final int HIDDEN = 0x04;

  public static boolean isReadonly(BComponent component, Property property)
  {
    return (component.getFlags(property) & READONLY) != 0;
  }

  private Flags() { }
}
