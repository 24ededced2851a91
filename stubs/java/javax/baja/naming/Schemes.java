// Stand-in for the station framework's scheme list (javax.baja.naming).
package javax.baja.naming;

import com.tridium.net.BHttpScheme;
import com.tridium.net.BHttpsScheme;

import javax.baja.file.BFileScheme;
import javax.baja.spy.BSpyScheme;

/**
 * The installed ORD schemes.
 */
final class Schemes
{
  /**
   * Each scheme registers itself when its INSTANCE is made.
   */
  static BOrdScheme[] install()
  {
    return new BOrdScheme[] {
      BLocalScheme.INSTANCE, BStationScheme.INSTANCE, BSlotScheme.INSTANCE, BViewScheme.INSTANCE,
      BModuleScheme.INSTANCE, BFileScheme.INSTANCE, BSpyScheme.INSTANCE, BHttpScheme.INSTANCE, BHttpsScheme.INSTANCE
    };
  }
}
