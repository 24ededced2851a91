// Stand-in for the station framework's class javax.baja.log.Log.
package javax.baja.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A named log backed by java.util.logging. */
public final class Log
{
  public static Log getLog(String name)
  {
    return new Log(Logger.getLogger(name));
  }

  private Log(Logger logger)
  {
    this.logger = logger;
  }

  public void error(String msg, Throwable t)
  {
    logger.log(Level.SEVERE, msg, t);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final Logger logger;
}
