/*
 * Tests BLogRpc.log, which writes a client's message to the named logger prefixed with
 * user@address, but only while the logging service allows remote logging and the level is
 * loggable. A handler installed before each test collects each record as its level and message.
 */
package com.tridium.web.rpc;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.sys.Sys;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tridium.logging.BLoggingService;
import com.tridium.web.TestStation;

public class LogRpcTest
{
  static final Logger LOGGER = Logger.getLogger("test.remote");
  final List<String> logged = new ArrayList<>();

  @BeforeClass
  public static void startStation() throws Exception
  {
    TestStation.start();
    LOGGER.setLevel(Level.INFO);
    // Records go only to the capture handler and not to the parent handlers.
    LOGGER.setUseParentHandlers(false);
  }

  @Before
  public void capture()
  {
    // The logger is static and shared, so the handler from the previous test is removed, leaving
    // only this instance's list to collect records.
    for (Handler h : LOGGER.getHandlers()) LOGGER.removeHandler(h);
    LOGGER.addHandler(new Handler()
    {
      public void publish(LogRecord r) { logged.add(r.getLevel() + " " + r.getMessage()); }
      public void flush() { }
      public void close() { }
    });
  }

  static void setRemoteLogging(boolean on)
  {
    ((BLoggingService)Sys.getService(BLoggingService.TYPE)).setEnableRemoteLogging(on);
  }

  @Test
  public void logsAsUserAtRemoteAddress()
  {
    setRemoteLogging(true);
    BLogRpc.log("test.remote", "WARNING", "hello", TestStation.context("admin", true));
    assertEquals(Arrays.asList("WARNING admin@10.0.0.7: hello"), logged);
  }

  @Test
  public void nothingLoggedWhenRemoteLoggingOffOrLevelNotLoggable()
  {
    setRemoteLogging(false);
    BLogRpc.log("test.remote", "SEVERE", "off", TestStation.context("admin", true));
    setRemoteLogging(true);
    // FINE is below the INFO level set in startStation, so nothing is logged even with remote
    // logging on.
    BLogRpc.log("test.remote", "FINE", "too fine", TestStation.context("operator", false));
    assertEquals(Arrays.asList(), logged);
  }
}
