// Stand-in for the station framework's class javax.baja.status.BStatus.
package javax.baja.status;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The status of a component: ok or disabled.
 */
public final class BStatus
  extends BSimple
{
  /**
   * Only ok and disabled exist here; the framework's BStatus also carries fault, down, alarm and
   * stale bits.
   */
  public static final BStatus ok = new BStatus(false);
  public static final BStatus disabled = new BStatus(true);
  public static final BStatus DEFAULT = ok;

  private BStatus(boolean disabled) { this.isDisabled = disabled; }

  public boolean isDisabled() { return isDisabled; }

  public String encodeToString() { return isDisabled ? "disabled" : "ok"; }

  public BObject decodeFromString(String s) { return s.trim().equals("disabled") ? disabled : ok; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final boolean isDisabled;
}
