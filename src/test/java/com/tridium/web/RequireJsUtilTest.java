package com.tridium.web;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tridium.logging.BLoggingService;

public class RequireJsUtilTest
{
  static final BOrd MAIN = BOrd.make("module://web/rc/main.js");
  static final String V = "?version=" + RequireJsUtil.getUrlVersion(), JS = "<script type='text/javascript'";
  static final String VAR = "var require = typeof require === 'undefined' ? {} : require;";
  static StringWriter w;

  @BeforeClass
  public static void start() throws Exception
  {
    TestStation.start();
  }

  static RequireJsUtil util(boolean wb)
  {
    w = new StringWriter();
    return RequireJsUtil.make(wb, TestStation.context("admin", false));
  }

  static boolean has(String s)
  {
    return w.toString().contains(s);
  }

  @Test
  public void requirejsWritesConfigAndLoader() throws Exception
  {
    util(false).requirejs(w);
    assertTrue(w.toString().startsWith(JS + ">" + VAR + "</script>\n" + JS + ">\n(function () {\n"));
    assertTrue(has("rjsConfig('config|baja|offline', false);\nrjsConfig('config|lex|webdev', false);"));
    assertTrue(has("rjsConfig('paths|jquery', '/module/js/rc/jquery/jquery.min');"));
    assertTrue(has("rjsConfig('config|nmodule/js/rc/lex/lex', {storageId:'" + RequireJsUtil.getUrlVersion() + "', lex: 'en'});"));
    assertTrue(has(JS + "  src='/module/js/com/tridium/js/ext/require/require.min.js" + V + "'></script>\n" + JS + " src='/module/js/rc/js.built.min.js" + V + "'>"));
    assertTrue(has("define('niagaraSystemProperties'"));
  }

  @Test
  public void otherForms() throws Exception
  {
    util(false).requirejs(MAIN, BOrd.make("module://web/rc/config.js"), w);
    assertTrue(w.toString().startsWith(JS + " src='/module/web/rc/config.js" + V + "'></script>\n"));
    assertTrue(has("data-main='/module/web/rc/main.js' src='/module/js/"));
    util(true).requirejs(MAIN, "var require = {};", w);
    assertTrue(w.toString().startsWith(JS + ">var require = {};</script>\n"));
    assertTrue(has("data-main='nmodule/web/rc/main' src='https://workbench/module/js/"));
    util(false).requirejsNoHtml(w);
    assertTrue(w.toString().startsWith(VAR + "\n(function () {\n"));
    assertTrue(w.toString().endsWith("}());\n") && !has("<script"));
  }

  @Test
  public void systemPropertiesAreExposedEscaped()
  {
    System.setProperty("niagara.webTableMaxLength", "a\"b\\c");
    System.setProperty("niagara.nav.touch.scanRate", "5");
    System.setProperty("niagara.notExposed", "x");
    assertEquals("define('niagaraSystemProperties', function () {\n  return {\n    \"niagara.nav.touch.scanRate\": \"5\",\n    \"niagara.webTableMaxLength\": \"a\\\"b\\\\c\"\n  };\n});\n",
      util(false).defineSystemProperties());
  }

  @Test
  public void logLevelsOnlyWithRemoteLogging() throws Exception
  {
    Logger log = Logger.getLogger("web.test");
    log.setLevel(Level.FINE);
    util(false).requirejsNoHtml(w);
    assertFalse(has("logLevels"));
    ((BLoggingService)Sys.getService(BLoggingService.TYPE)).setEnableRemoteLogging(true);
    util(false).requirejsNoHtml(w);
    assertTrue(has("rjsConfig('config|nmodule/js/rc/log/Log|logLevels', {") && has("\"web.test\":\"FINE\""));
    assertTrue(has("Log|logHandlers', [ 'nmodule/js/rc/log/handlers/rpcHandler' ]);"));
  }
}
