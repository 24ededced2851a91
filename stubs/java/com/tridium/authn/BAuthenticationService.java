// Stand-in for the station framework's class com.tridium.authn.BAuthenticationService.
package com.tridium.authn;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The service whose BAuthenticationScheme children are the station's ways of logging in.
 */
public class BAuthenticationService
  extends BComponent
  implements BIService
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAuthenticationService.class);

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  public void serviceStarted() { }

  public void serviceStopped() { }

  /**
   * The scheme of the name; null when there is none.
   */
  public BAuthenticationScheme getAuthenticationScheme(String name)
  {
    BValue v = get(name);
    return v instanceof BAuthenticationScheme ? (BAuthenticationScheme)v : null;
  }
}
