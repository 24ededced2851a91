// Stand-in for the station framework's class javax.baja.sys.BIService.
package javax.baja.sys;

/**
 * A component that the station registers as a service while it runs.
 */
public interface BIService
{
  Type[] getServiceTypes();

  void serviceStarted() throws Exception;

  void serviceStopped() throws Exception;

  Type TYPE = Sys.loadType(BIService.class);
}
