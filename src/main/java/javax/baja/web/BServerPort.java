package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BServerPort is a port that the web server listens on, and the port that
 * clients see it at (publicServerPort, 0 when it is the same).
 */
public class BServerPort
  extends BComponent
{
  /** Slot for the {@code port} property. */
  public static final Property port = newProperty(0, 80, null);
  public int getPort() { return getInt(port); }
  public void setPort(int v) { setInt(port, v, null); }

  /** Slot for the {@code publicServerPort} property. */
  public static final Property publicServerPort = newProperty(0, 0, null);
  public void setPublicServerPort(int v) { setInt(publicServerPort, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BServerPort.class);

  public int getPublicServerPort()
  {
    return getInt(publicServerPort) > 0 ? getInt(publicServerPort) : getPort();
  }
}
