package javax.baja.web;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLoginTemplate names the resources of the login page: logo, loginCss
 * and the rest of the files in module://web/rc/login/.
 */
public class BLoginTemplate
  extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLoginTemplate.class);

  public static BLoginTemplate getLoginTemplate()
  {
    return INSTANCE;
  }

  /**
   * The ORD of a login resource path such as "/logo".
   */
  public BOrd resourceToOrd(String path)
  {
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (name.equals("logo"))
      name = "logo.png";
    else if (name.equals("loginCss"))
      name = "login.css";
    return BOrd.make(RC + name);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public static final String RC = "module://web/rc/login/";

  private static final BLoginTemplate INSTANCE = new BLoginTemplate();
}
