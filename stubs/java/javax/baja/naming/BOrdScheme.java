// Stand-in for the station framework's class javax.baja.naming.BOrdScheme.
package javax.baja.naming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BObject;

/**
 * A scheme of ORD queries: parses its bodies and resolves them from the target before.
 */
public abstract class BOrdScheme
  extends BObject
{
  protected BOrdScheme(String id)
  {
    this.id = id;
    SCHEMES.put(id, this);
  }

  public String getId() { return id; }

  public OrdQuery parse(String body) { return new BasicQuery(id, body); }

  public abstract OrdTarget resolve(OrdTarget base, OrdQuery query) throws Exception;

  /**
   * The scheme of an id, or null when none is installed.
   */
  public static BOrdScheme lookup(String id)
  {
    if (SCHEMES.isEmpty()) Schemes.install();
    return SCHEMES.get(id);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Map<String, BOrdScheme> SCHEMES = new ConcurrentHashMap<>();

  private final String id;
}
