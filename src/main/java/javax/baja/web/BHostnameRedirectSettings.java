package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BHostnameRedirectSettings: whether requests are sent on to a host name.
 */
public class BHostnameRedirectSettings
  extends BComponent
{
  /** Slot for the {@code redirectToHostname} property. */
  public static final Property redirectToHostname = newProperty(0, false, null);
  public boolean getRedirectToHostname() { return getBoolean(redirectToHostname); }
  public void setRedirectToHostname(boolean v) { setBoolean(redirectToHostname, v, null); }

  /** Slot for the {@code hostname} property. */
  public static final Property hostname = newProperty(0, "", null);
  public String getHostname() { return getString(hostname); }
  public void setHostname(String v) { setString(hostname, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHostnameRedirectSettings.class);
}
