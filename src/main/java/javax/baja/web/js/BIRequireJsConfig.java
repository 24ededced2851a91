package javax.baja.web.js;

import java.io.IOException;
import java.io.Writer;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A type that adds its own RequireJS configuration to every page.
 */
public interface BIRequireJsConfig
{
  Type TYPE = Sys.loadType(BIRequireJsConfig.class);

  JsInfo getJsInfo(Context cx);

  void write(Writer writer, String modulePrefix, boolean webdev, Context cx)
    throws IOException;
}
