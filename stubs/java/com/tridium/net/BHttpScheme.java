// Stand-in for the station framework's class com.tridium.net.BHttpScheme.
package com.tridium.net;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "http:" names a resource of another web server; it is not resolved in the station.
 */
public final class BHttpScheme
  extends BOrdScheme
{
  public static final BHttpScheme INSTANCE = new BHttpScheme();

  private BHttpScheme() { super("http"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    throw new UnresolvedException("http:" + query.getBody());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHttpScheme.class);
}
