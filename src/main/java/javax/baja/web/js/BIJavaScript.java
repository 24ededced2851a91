package javax.baja.web.js;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A type that is shown in the browser by a JavaScript (RequireJS) module.
 */
public interface BIJavaScript
{
  Type TYPE = Sys.loadType(BIJavaScript.class);

  JsInfo getJsInfo(Context cx);
}
