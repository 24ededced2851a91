// Stand-in for the station framework's class javax.baja.naming.ViewQuery.
package javax.baja.naming;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "view:VIEWID?name=value;name=value": the view to show and its parameters.
 */
public final class ViewQuery
  extends BasicQuery
{
  public ViewQuery(String body)
  {
    super("view", body);
    int q = body.indexOf('?');
    viewId = q < 0 ? body : body.substring(0, q);
    if (q >= 0)
    {
      for (String pair : body.substring(q + 1).split("[;&]"))
      {
        int eq = pair.indexOf('=');
        if (eq > 0) parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
  }

  public String getViewId() { return viewId; }

  public Map<String, String> getParameters() { return parameters; }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final String viewId;
  private final Map<String, String> parameters = new LinkedHashMap<>();
}
