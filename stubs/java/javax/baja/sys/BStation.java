// Stand-in for the station framework's class javax.baja.sys.BStation.
package javax.baja.sys;

/**
 * The root component of a station.
 */
public class BStation
  extends BComponent
{
  public static final Property stationName = newProperty(0, "station", null);
  public String getStationName() { return getString(stationName); }
  public void setStationName(String v) { setString(stationName, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);
}
