// Stand-in for the station framework's class com.tridium.net.BHttpsScheme.
package com.tridium.net;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "https:" names a resource of another web server; it is not resolved in the station.
 */
public final class BHttpsScheme
  extends BOrdScheme
{
  public static final BHttpsScheme INSTANCE = new BHttpsScheme();

  private BHttpsScheme() { super("https"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    throw new UnresolvedException("https:" + query.getBody());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHttpsScheme.class);
}
