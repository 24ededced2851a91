package com.tridium.web;

import com.tridium.json.JSONObject;
import com.tridium.logging.BLoggingService;

import java.io.IOException;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.baja.naming.BOrd;
import javax.baja.nre.util.TextUtil;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.web.WebDev;
import javax.baja.web.js.BIRequireJsConfig;
import javax.baja.web.js.BJsBuild;
import javax.baja.web.js.JsInfo;

/**
 * Create configuration JS that can be registered with RequireJS.
 *
 */
public final class RequireJsUtil
{

  /**
   * The module prefix is chosen once here, so every URL this instance writes uses the same base.
   */
  private RequireJsUtil(boolean useLocalWbRc, Context cx)
  {
    this.useLocalWbRc = useLocalWbRc;
    this.modulePrefix = getModulePrefix(useLocalWbRc);
    this.cx = cx;
  }

  public static RequireJsUtil make(boolean useLocalWbRc, Context cx)
  {
    return new RequireJsUtil(useLocalWbRc, cx);
  }

  /**
   * write requirejs config, including requirejs 'init' js file (e.g. main.js)
   */
  public void requirejs(Writer writer)
      throws IOException
  {
    requirejs(BOrd.NULL, writer);
  }

  /**
   * Writes the options needed by RequireJS to work properly excluding
   * the enclosing HTML.
   * @param writer view web content writer
   * @throws IOException if writing fails
   */
  public void requirejsNoHtml(Writer writer) throws IOException
  {
    // Creates the global require object only if absent, so config set earlier on it survives; the
    // generated rjsConfig calls write into it.
    writer.write("var require = typeof require === 'undefined' ? {} : require;\n");
    createRequireJs(BOrd.NULL, writer, false);
  }

  /**
   * write requirejs config, including requirejs 'init' js file (e.g. main.js)
   */
  public void requirejs(BOrd mainOrd, Writer writer)
      throws IOException
  {
    // Must come before the config script, which assigns into the global require object.
    writer.write("<script type='text/javascript'>var require = typeof require === 'undefined' ? {} : require;</script>\n");
    createRequireJs(mainOrd, writer, true);
  }

  /**
   * write requirejs config, including a custom RequireJS config file supplied inline
   * @param requireJs A script body presumably of previously defined RequireJS options
   */
  public void requirejs(BOrd mainOrd, String requireJs, Writer writer)
      throws IOException
  {
    writer.write("<script type='text/javascript'>");
    writer.write(requireJs);
    writer.write("</script>\n");
    createRequireJs(mainOrd, writer, true);
  }

  /**
   * write requirejs config including requirejs 'init' js file (e.g. main.js).
   * This method expects a specific RequireJS config file.
   */
  public void requirejs(BOrd mainOrd, BOrd configFileOrd, Writer writer)
      throws IOException
  {
    writer.write("<script type='text/javascript' src='");
    writer.write(TextUtil.replace(configFileOrd.toString(), initialModulePrefix, getModulePrefix(useLocalWbRc)));
    writer.write("?version=");
    writer.write(getUrlVersion());
    writer.write("'></script>\n");
    createRequireJs(mainOrd, writer, true);
  }

  /**
   * html false writes only bare JavaScript: no script tags, no require.js import, no system
   * properties.
   */
  private void createRequireJs(BOrd main, Writer writer, boolean html)
    throws IOException
  {
    // Read once so every path and flag in one output agrees, including the single cache-busting
    // version.
    boolean isWebDevBajaScript = isWebDevBajaScript();
    boolean isWebDevJs = isWebDevJs();
    String urlVersion = getUrlVersion();

    ConfigBuilder out = new ConfigBuilder(writer, urlVersion);

    if (html)
      out.openScriptTag();

    out.w("(function () {");
    out.w("function rjsConfig(pathString, value) {");
    out.w("  var target = require;");
    out.w("  var path = pathString.split('|');");
    out.w("  var prop = path.pop();");
    out.w("  path.forEach(function (token) {");
    out.w("    target = (target[token] = target[token] || {});");
    out.w("  });");
    // A value already present on require is kept. Values preset by the caller, a config file or an
    // earlier rjsConfig call win over the defaults written below.
    out.w("  target[prop] = target[prop] === undefined ? value : target[prop];");
    out.w("}");

    // enable cache-busting by default if not explicitly disabled
    out.rjsConfig("urlArgs", "'version=%s'", urlVersion);
    // In RequireJS, 0 disables the module load timeout.
    out.rjsConfig("waitSeconds", 0);
    // whether module:// ords are resolved through the local workbench
    out.rjsConfig("config|ord|useLocalWbRc", this.useLocalWbRc);
    out.rjsConfig("config|baja|webdev", isWebDevBajaScript);
    out.rjsConfig("config|baja|offline", !Sys.isStation());
    out.rjsConfig("config|lex|webdev", isWebDevJs);

    out.rjsConfig("hbs|i18n", false);
    out.rjsConfig("hbs|helpers", false);
    // offline: read templates via FileRpc, otherwise fetch them over ajax
    out.rjsConfig("hbs|fetchText",
                  "function (uri, callback) {\n"
                + "  function unmodularize(href) {\n"
                + "    var res;\n"
                + "    if (href) {\n"
                + "      res = /^module:\\/\\/(.+)$/.exec(href);\n"
                + "      if (res && res[1]) {\n"
                + "        href = '" + RequireJsUtil.remoteModulePrefix + "' + res[1];\n"
                + "      }\n"
                + "    }\n"
                + "    return href;\n"
                + "  }\n"
                + "  \n"
                + "  require(['baja!', 'jquery'], function (baja, $) {\n"
                + "    if (baja.isOffline()) {\n"
                + "      uri = /([^?]*)\\??.*/.exec(uri)[1];\n"
                + "      uri = uri.replace('" + RequireJsUtil.wbModulePrefix + "', 'module://');\n"
                + "      baja.rpc('type:web:FileRpc', 'readTextFile', uri)\n"
                + "        .then(function (text) {\n"
                + "          callback(text, uri);\n"
                + "        });\n"
                + "    }\n"
                + "    else {\n"
                + "      $.ajax(unmodularize(uri)).then(function (text) {\n"
                + "        callback(text, uri);\n"
                + "      });\n"
                + "    }\n"
                + "  });\n"
                + "}");

    // i18n and date/time language defaults
    out.rjsConfig("config|nmodule/js/rc/lex/lex",
                  "{storageId:'%s', lex: '%s'}",
                  urlVersion,
                  cx != null ? cx.getLanguage() : "en");

    // Null when there is no logging service or remote logging is off; the log config is then
    // skipped.
    JSONObject logLevels = getLogLevelsConfig(cx);

    // logging configuration.
    if (logLevels != null)
    {
      out.rjsConfig("config|nmodule/js/rc/log/Log|logLevels",
                    logLevels.toString());
      out.rjsConfig("config|nmodule/js/rc/log/Log|logHandlers",
                    "[ 'nmodule/js/rc/log/handlers/rpcHandler' ]");
    }

    // Drops the trailing slash, e.g. "/module/" gives paths nmodule = "/module", so "nmodule/js/x"
    // loads "/module/js/x.js".
    out.rjsConfig("paths|nmodule", "'%s'", modulePrefix.substring(0, modulePrefix.length() - 1));

    if (USE_NATIVE_PROMISES)
      out.path("Promise", "js/rc/shims/Promise");
    else
      out.path("Promise", "js/rc/bluebird/bluebird", isWebDevJs ? "" : ".min");

    if (!USE_JQUERY_STRICT_HTML_PREFILTER)
      out.map("jquery", "nmodule/js/rc/shims/jquery/jquery" + (isWebDevJs ? "" : ".min"));

    out.path("bajaScript", "bajaScript/rc")
      .path("bajaPromises", "bajaScript/rc/env/Promises")
      .path("bajaBrowserEnvUtil", "bajaScript/rc/env/jQueryBrowserEnvUtil")
      .path("bajaux", "bajaux/rc")
      .path("jquery", "js/rc/jquery/jquery", isWebDevJs ? "" : ".min")
      .path("dialogs", "js/rc/dialogs/dialogs")
      .plugin("lex", "js/rc/lex/lexplugin")
      .plugin("log", "js/rc/log/logPlugin")
      .path("css", "js/com/tridium/js/ext/require/css")
      .path("text", "js/com/tridium/js/ext/require/text")
      .path("baja", "bajaScript/rc/plugin/baja")
      .path("Handlebars","js/rc/handlebars/handlebars", isWebDevJs ? "" : ".min")
      .path("underscore", "js/rc/underscore/underscore", isWebDevJs ? "" : ".min")
      .path("hbs", "js/rc/require-handlebars-plugin/hbs", isWebDevJs ? "" : ".built.min")
      .path("moment", "js/rc/shims/moment/moment")
      .path("d3", "js/rc/d3/d3", isWebDevJs ? "" : ".min")
      .path("hx", "hx/javax/baja/hx/hx")
      .path("jqueryContextMenu", "js/rc/jquery/contextMenu/jquery.contextMenu")
      .path("ace", "js/rc/ace");

    // shim configuration for non-AMD scripts.
    out.rjsConfig("shim|d3|exports", "'d3'");
    out.rjsConfig("shim|jqueryContextMenu|deps", "[ 'jquery' ]");
    out.rjsConfig("shim|jqueryContextMenu|exports", "'jQuery'");
    out.rjsConfig("shim|nmodule/js/rc/jquery/split-pane/split-pane|deps", "[ 'jquery' ]");

    // Each concrete BIRequireJsConfig type writes straight to the writer inside the function
    // above, so it may call rjsConfig. It must run before the function is closed.
    for (TypeInfo type : Sys.getRegistry().getConcreteTypes(BIRequireJsConfig.TYPE.getTypeInfo()))
    {
      BIRequireJsConfig config = (BIRequireJsConfig) type.getInstance();
      JsInfo jsInfo = config.getJsInfo(cx);

      boolean webdev = isWebDevJs;
      if (null != jsInfo)
      {
        // A module's own build setting overrides the global js webdev flag. The global flag is
        // used when there is no JsInfo or no build for its id.
        webdev = BJsBuild.forId(jsInfo.getBuildId())
          .map(BJsBuild::isWebDevEnabled)
          .orElse(isWebDevJs);
      }

      config.write(writer, modulePrefix, webdev, cx);
    }

    // The config function must be closed before require.js loads, because require.js reads the
    // global require object as its config when it starts.
    out.w("}());");

    if (html)
    {
      out.closeScriptTag();

      // only use the .min version if webdev is not on.
      boolean useMinifiedRjs = !isWebDevJs;
      // Loads after the config script for that reason.
      out.importRequireJs(main, useMinifiedRjs);

      if (isWebDevJs)
        out.importJs("js/com/tridium/js/ext/require/xrayquire/xrayquire.js");

      // Outside webdev the prebuilt js bundle is loaded.
      if (!isWebDevJs)
        out.importJs("js/rc/js.built.min.js");

      // Warnings and long stack traces only with js webdev, unless niagara.noPromiseWarnings is
      // set.
      boolean debugPromises = isWebDevJs && !NO_PROMISE_WARNINGS;
      writePromiseConfig(out, debugPromises, debugPromises);

      // optionally expose baja object globally for interactive (and non-module) use.
      if (isWebDevBajaScript)
        exposeGlobalBajaScript(out);

      // only inject system properties when inserting requirejs into a html context.
      out.inlineScriptTag(defineSystemProperties());
    }
  }

  /**
   * Set promise warnings - these are set to something true-ey in development environments
   * and something false-ey in production.
   */
  private static void writePromiseConfig(ConfigBuilder out, boolean warnings, boolean longStackTraces)
    throws IOException
  {
    // If Promise has no config function, nothing is set.
    out.inlineScriptTag("require(['Promise'], function (Promise) {"
      + "if (!Promise.config) { return; }"
      + "Promise.config({"
      + "warnings: %b,"
      + "longStackTraces: %b,"
      + "cancellation: false, "
      + "monitoring: false"
      + "});"
      + "});",
      warnings,
      longStackTraces);
  }

  /**
   * Automatically create a global baja object for execution from
   * a browser's JavaScript console.
   */
  private static void exposeGlobalBajaScript(ConfigBuilder out) throws IOException
  {
    out.inlineScriptTag(
      "require(['baja!'], function (baja) { window.baja = baja; });");
  }

  /**
   * Returns null when there is no logging service or remote logging is disabled.
   */
  private static JSONObject getLogLevelsConfig(Context cx)
  {
    return Sys.findService(BLoggingService.TYPE).map(service ->
    {
      BLoggingService loggingService = (BLoggingService) service;

      return loggingService.getEnableRemoteLogging()
                 ? new JSONObject(loggingService.getLevels(cx)) : null;
    }).orElse(null);
  }


  /**
   * Get the version string used for cache busting in URLs.
   */
  public static String getUrlVersion()
  {
    // With debugArgs each call returns the current millis, so every page load gets new URLs.
    // Otherwise it is the registry build time.
    return DEBUG_ARGS ? String.valueOf(BAbsTime.now().getMillis()) : URL_VERSION;
  }

  /**
   * Creates a script defining the <code>niagaraSystemProperties</code> module.
   */
  public String defineSystemProperties()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("define('niagaraSystemProperties', function () {\n");
    sb.append("  return {\n");
    sb.append("    ");

    // Reading system properties runs privileged. Unset properties give null and are dropped.
    String jsonPairs = AccessController.doPrivileged((PrivilegedAction<String>) () -> getExposedSystemProperties().stream()
      .map(RequireJsUtil::toJsonPair)
      .filter(Objects::nonNull)
      .collect(Collectors.joining(",\n    ")));

    sb.append(jsonPairs);
    sb.append("\n  };\n");
    sb.append("});\n");

    return sb.toString();
  }

  /**
   * Returns null when the property is unset. Only backslashes and double quotes are escaped, e.g.
   * C:\a"b becomes C:\\a\"b.
   */
  private static String toJsonPair(String propKey)
  {
    String propValue = System.getProperty(propKey);

    if (propValue != null)
    {
      // escape backslashes and quotes
      propValue = propValue.replace("\\", "\\\\").replace("\"", "\\\"");

      // Gives "key": "value".
      return String.join("", "\"", propKey, "\": \"", propValue, "\"");
    }

    return null;
  }

  /**
   * Get system properties that should be exposed to a module
   * runtime via niagaraSystemProperties.
   */
  private static List<String> getExposedSystemProperties()
  {
    return Arrays.asList(EXPOSED_SYSTEM_PROPERTIES);
  }

  /**
   * Get static site module path or virtualized workbench
   * module path prefix.
   */
  public static String getModulePrefix(boolean useLocalWbRc)
  {
    return useLocalWbRc ? wbModulePrefix : remoteModulePrefix;
  }


  ///////////////////////////////////////////////////////////////////////////
  // Config builder
  ///////////////////////////////////////////////////////////////////////////

  private class ConfigBuilder
  {
    private ConfigBuilder(Writer writer, String urlVersion)
    {
      this.writer = writer;
      this.urlVersion = urlVersion;
    }

    /**
     * Write a line
     */
    private ConfigBuilder w(String s, Object... objs)
      throws IOException
    {
      // Every string written through w is a format string, so a literal % in it must be written as
      // %%. Arguments of rjsConfig and inlineScriptTag pass through here too.
      writer.write(String.format(s, objs));
      writer.write("\n");
      return this;
    }

    private ConfigBuilder plugin(String pluginName, String value)
      throws IOException
    {
      // e.g. "js/rc/lex/lexplugin" gives id "nmodule/js/rc/lex/lexplugin", found through the
      // nmodule path when no explicit path is bound.
      String rjsId = "nmodule/" + value;

      // always bind the plugin name
      rjsConfig("map|*|" + pluginName, "'%s'", rjsId);

      // only bind the plugin path when js webdev is enabled.
      if (isWebDevJs())
        rjsConfig("paths|" + rjsId, "'%s%s'", modulePrefix, value);

      return this;
    }

    /**
     * Every module asking for moduleName gets the replacement. The replacement itself gets the
     * real module, so the shim can load what it wraps without loading itself.
     */
    private ConfigBuilder map(String moduleName, String replacement)
        throws IOException
    {
      rjsConfig("map|*|" + moduleName, "'%s'", replacement);
      rjsConfig("map|" + replacement + '|' + moduleName, "'%s'", moduleName);
      return this;
    }

    private ConfigBuilder path(String key, String value)
      throws IOException
    {
      return path(key, value, "");
    }

    private ConfigBuilder path(String key, String value, String optional)
      throws IOException
    {
      // e.g. ("jquery", "js/rc/jquery/jquery", ".min") with "/module/" writes paths jquery =
      // '/module/js/rc/jquery/jquery.min'. RequireJS appends .js.
      return rjsConfig("paths|" + key, "'%s%s%s'", modulePrefix, value, optional);
    }

    /**
     * Helper for setting requirejs configuration values within
     * an immediately invoked scoped function via a rjsConfig function interface.
     */
    private ConfigBuilder rjsConfig(String path, String value, Object... objs)
        throws IOException
    {
      return w("rjsConfig('" + path + "', " + value + ");", objs);
    }

    private ConfigBuilder rjsConfig(String path, int value)
      throws IOException
    {
      return rjsConfig(path, String.valueOf(value));
    }

    private ConfigBuilder rjsConfig(String path, boolean value)
      throws IOException
    {
      return rjsConfig(path, String.valueOf(value));
    }

    private ConfigBuilder openScriptTag()
      throws IOException
    {
      return w("<script type='text/javascript'>");
    }

    private ConfigBuilder closeScriptTag()
      throws IOException
    {
      return w("</script>");
    }

    private ConfigBuilder importRequireJs(BOrd main, boolean min)
      throws IOException
    {
      return w("<script type='text/javascript' %s src='%sjs/com/tridium/js/ext/require/%s?version=%s'></script>",
          !main.isNull()

              // turn the module:// ord into a RequireJS id or a url under the module prefix
              ? String.format("data-main='%s'",
                useLocalWbRc
                    ? JsInfo.toRequireJsId(main)
                    : TextUtil.replace(main.toString(), initialModulePrefix, modulePrefix))
            : "",
          modulePrefix, min ? "require.min.js" : "require.js", urlVersion);
    }

    /**
     * Importing a certain js file.
     * @param pathStartingWithModuleName path starts with a module name. For example, js/rc/myfile.js
     */
    private ConfigBuilder importJs(String pathStartingWithModuleName)
      throws IOException
    {
      return w("<script type='text/javascript' src='%s%s?version=%s'></script>", modulePrefix, pathStartingWithModuleName, urlVersion);
    }

    private ConfigBuilder inlineScriptTag(String js, Object... args)
      throws IOException
    {
      // js is a format string here as well.
      return openScriptTag().w(js, args).closeScriptTag();
    }


    //////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////

    private final Writer writer;
    private final String urlVersion;
  }


  ////////////////////////////////////////////////////////////////
  // Static
  ////////////////////////////////////////////////////////////////

  private static boolean isWebDevJs()
  {
    return WebDev.get("js").isEnabled();
  }

  private static boolean isWebDevBajaScript()
  {
    return WebDev.get("bajaScript").isEnabled();
  }


  ////////////////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////////////////

  private final boolean useLocalWbRc;
  private final String modulePrefix;

  /**
   * The user context. May be null.
   */
  private final Context cx;

  /**
   * Silence noisy Bluebird Warnings
   */
  private static final boolean NO_PROMISE_WARNINGS = AccessController.doPrivileged((PrivilegedAction<Boolean>)()
    -> Boolean.getBoolean("niagara.noPromiseWarnings"));

  /**
   * Use ES6 native ES6 Promises or BlueBird
   */
  public static final boolean USE_NATIVE_PROMISES = AccessController.doPrivileged((PrivilegedAction<Boolean>)()
    -> Boolean.getBoolean("niagara.useNativePromises"));

  private static final String[] EXPOSED_SYSTEM_PROPERTIES =
    {
      "bajaux.binder.disableOrdSubstitution",
      "bajaux.binder.disableViewQueryCoalesce",
      "niagara.export.preventCSVInjection",
      "niagara.history.interpolateRefreshInterval",
      "niagara.nav.touch.scanRate",
      "niagara.uxMedia.onError",
      "niagara.webChart.autoSamplingSize",
      "niagara.webChart.maxSamplingSize",
      "niagara.webChart.maxSeriesCapacity",
      "niagara.webTableMaxLength",
      "niagara.wiresheet.leaseForOutgoingStubColors"
    };


  public static final String initialModulePrefix = "module://";
  public static final String remoteModulePrefix = "/module/";
  /**
   * wbHostName is a compile-time constant, so it is inlined here even though it is declared below.
   * If it were not a constant, this would read null.
   */
  public static final String wbModulePrefix = "https://" + RequireJsUtil.wbHostName + "/module/";
  public static final String wbHostName = "workbench";

  /**
   * Use the current time as the url version, so every request
   * busts the browser cache.
   */
  private static final boolean DEBUG_ARGS =
    AccessController.doPrivileged((PrivilegedAction<Boolean>)()
      -> Boolean.getBoolean("niagara.requirejs.debugArgs"));

  /**
   * When set, jquery is not mapped to the jquery shim.
   */
  private static final boolean USE_JQUERY_STRICT_HTML_PREFILTER =
    AccessController.doPrivileged((PrivilegedAction<Boolean>)()
      -> Boolean.getBoolean("niagara.requirejs.useJQueryStrictHtmlPrefilter"));

  /**
   * Version for browser cache purposes.
   */
  private static final String URL_VERSION = String.valueOf(Sys.getRegistry().getLastBuildTime().getMillis());

}
