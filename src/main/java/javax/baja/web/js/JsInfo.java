package javax.baja.web.js;

import javax.baja.naming.BOrd;

/**
 * JsInfo names the RequireJS module of a JavaScript type, and the build
 * that it belongs to.
 */
public final class JsInfo
{
  public static JsInfo make(BOrd jsOrd, String buildId, String... builtJsIds)
  {
    return new JsInfo(jsOrd, buildId, builtJsIds);
  }

  private JsInfo(BOrd jsOrd, String buildId, String[] builtJsIds)
  {
    this.jsOrd = jsOrd;
    this.buildId = buildId;
    this.builtJsIds = builtJsIds;
  }

  /**
   * The RequireJS id of a module ORD: module://web/rc/x.js is nmodule/web/rc/x.
   */
  public static String toRequireJsId(BOrd ord)
  {
    String s = ord.toString().replaceFirst("^module://", "nmodule/");
    return s.endsWith(".js") ? s.substring(0, s.length() - 3) : s;
  }

  public String getJsId() { return toRequireJsId(jsOrd); }

  public String getBuildId() { return buildId; }

  public boolean hasBuiltJs() { return builtJsIds.length > 0; }

  public String[] getBuiltJsIds() { return builtJsIds.clone(); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BOrd jsOrd;
  private final String buildId;
  private final String[] builtJsIds;
}
