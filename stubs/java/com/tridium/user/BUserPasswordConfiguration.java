// Stand-in for the station framework's class com.tridium.user.BUserPasswordConfiguration.
package com.tridium.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A user's own password settings, the "passwordConfig" child of a password authenticator.
 */
public class BUserPasswordConfiguration
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserPasswordConfiguration.class);
}
