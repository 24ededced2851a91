/*
 * Instead of building a new WebEnv named after the component, getWebEnv returns the shared
 * WebEnv.DEFAULT instance, whose id is "default".
 */
package javax.baja.web;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.web.WebEnv;

/**
 * BDefaultClientEnvironment hands out the default web environment.
 */
public class BDefaultClientEnvironment
  extends BClientEnvironment
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDefaultClientEnvironment.class);

  public IWebEnv getWebEnv(WebOp op)
  {
    return WebEnv.DEFAULT;
  }
}
