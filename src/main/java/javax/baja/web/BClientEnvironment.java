package javax.baja.web;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.web.WebEnv;

/**
 * BClientEnvironment is a web environment that a session can choose at
 * /webenv/name, unless it is disabled.
 */
public class BClientEnvironment
  extends BComponent
{
  /** Slot for the {@code status} property. */
  public static final Property status = newProperty(0, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BClientEnvironment.class);

  /**
   * The web environment of this client environment.
   */
  public IWebEnv getWebEnv(WebOp op)
  {
    return new WebEnv(getName());
  }
}
