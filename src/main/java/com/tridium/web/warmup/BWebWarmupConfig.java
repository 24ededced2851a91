package com.tridium.web.warmup;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWebWarmupConfig: the web warm-up runs until the first web activity.
 */
public class BWebWarmupConfig
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebWarmupConfig.class);

  /**
   * Signal that web activity has started (the first time is kept).
   */
  public static synchronized void webActivity()
  {
    if (firstActivity == null)
      firstActivity = BAbsTime.now();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static BAbsTime firstActivity;
}
