package com.tridium.web.rpc;

import com.tridium.logging.BLoggingService;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * RPC for logging messages from remote clients.
 */
@NiagaraType
public class BLogRpc
  extends BComponent
{
  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLogRpc.class);
  
  private BLogRpc() {} // not instantiable, just a place for log RPCs

  /**
   * Logs a message, but only if remote logging is enabled and logging to
   * the given logger at the given level is enabled
   */
  @NiagaraRpc(permissions = "unrestricted", transports = { @Transport(type = TransportType.box), @Transport(type = TransportType.fox), @Transport(type = TransportType.web) })
  public static synchronized void log(String logName, String logLevel, String msg, Context cx)
  {
    // Checked first, so a bad level name is not even parsed while remote logging is off. When it
    // is on, Level.parse throws on an unknown name.
    if (!isRemoteLoggingEnabled())
    {
      return;
    }
    Logger log = Logger.getLogger(logName);
    Level level = Level.parse(logLevel);
    if (log.isLoggable(level))
    {
      // Each line is prefixed with the calling user and the remoteAddr facet, in the form
      // user@addr: msg.
      log.log(level, cx.getUser() + "@" + cx.getFacet("remoteAddr") + ": " + msg);
    }
  }

  private static boolean isRemoteLoggingEnabled()
  {
    // If no logging service is present, remote logging counts as disabled.
    Optional<BIService> serviceOptional = Sys.findService(BLoggingService.TYPE);
    return serviceOptional
      .map(s -> ((BLoggingService) s).getEnableRemoteLogging())
      .orElse(false);
  }
}
