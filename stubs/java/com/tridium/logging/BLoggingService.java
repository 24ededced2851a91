// Stand-in for the station framework's class com.tridium.logging.BLoggingService.
package com.tridium.logging;

import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The station's logging service: whether remote clients may log, and the log levels.
 */
public class BLoggingService
  extends BComponent
  implements BIService
{
  public static final Property enableRemoteLogging = newProperty(0, false, null);

  public boolean getEnableRemoteLogging() { return getBoolean(enableRemoteLogging); }
  public void setEnableRemoteLogging(boolean v) { setBoolean(enableRemoteLogging, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLoggingService.class);

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  public void serviceStarted() { }

  public void serviceStopped() { }

  /**
   * The level name of each known logger (the root logger as ""): its own level,
   * else its nearest parent's.
   */
  public Map<String, String> getLevels(Context cx)
  {
    Map<String, String> levels = new TreeMap<>();
    LogManager manager = LogManager.getLogManager();
    for (Enumeration<String> names = manager.getLoggerNames(); names.hasMoreElements(); )
    {
      String name = names.nextElement();
      Logger logger = manager.getLogger(name);
      Level level = null;
      for (Logger l = logger; l != null && level == null; l = l.getParent()) level = l.getLevel();
      if (level != null) levels.put(name, level.getName());
    }
    return levels;
  }
}
