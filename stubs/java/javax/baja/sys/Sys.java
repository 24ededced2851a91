// Stand-in for the station framework's class javax.baja.sys.Sys.
package javax.baja.sys;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.registry.Registry;

/**
 * The station's global state: types, services, the station and its home folder.
 */
public final class Sys
{
  private Sys() { }

////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

  public static Type loadType(Class<?> cls)
  {
    Type type = TYPES.get(cls);
    if (type != null) return type;
    TYPES.putIfAbsent(cls, new Type(cls, getRegistry().getType(cls)));
    return TYPES.get(cls);
  }

  public static Type getType(Class<?> cls) { return loadType(cls); }

  public static Type getType(String typeSpec) { return getRegistry().getType(typeSpec).getType(); }

  public static synchronized Registry getRegistry()
  {
    if (registry == null) registry = new Registry();
    return registry;
  }

////////////////////////////////////////////////////////////////
// Station
////////////////////////////////////////////////////////////////

  public static boolean isStation() { return station != null; }

  public static boolean isStationStarted() { return stationStarted; }

  public static BStation getStation() { return station; }

  /**
   * The station home folder: the running station's, else the setting baja.stationHome.
   */
  public static File getStationHome()
  {
    return stationHome != null ? stationHome : new File(System.getProperty("baja.stationHome", "target/station"));
  }

  public static File getProtectedStationHome() { return new File(getStationHome(), "protected"); }

  /**
   * Called by the station when it starts (home set) and stops (null).
   */
  public static void setStation(BStation s, File home)
  {
    station = s;
    stationHome = home;
    if (s == null) stationStarted = false;
  }

  public static void setStationStarted(boolean started) { stationStarted = started; }

  /**
   * The local address that a remote host reaches this station at.
   */
  public static InetAddress getLocalHost(InetAddress remote) throws UnknownHostException
  {
    if (remote != null && remote.isLoopbackAddress()) return InetAddress.getLoopbackAddress();
    return InetAddress.getLocalHost();
  }

////////////////////////////////////////////////////////////////
// Services
////////////////////////////////////////////////////////////////

  public static Optional<BIService> findService(Type type)
  {
    for (BIService s : SERVICES)
      if (((BObject)s).getType().is(type)) return Optional.of(s);
    return Optional.empty();
  }

  public static BComponent getService(Type type)
  {
    return (BComponent)findService(type).orElseThrow(() -> new ServiceNotFoundException(String.valueOf(type)));
  }

  public static void registerService(BIService service) { SERVICES.add(service); }

  public static void unregisterService(BIService service) { SERVICES.remove(service); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Map<Class<?>, Type> TYPES = new ConcurrentHashMap<>();
  private static final List<BIService> SERVICES = new CopyOnWriteArrayList<>();
  private static Registry registry;
  private static volatile BStation station;
  private static volatile File stationHome;
  private static volatile boolean stationStarted;
}
