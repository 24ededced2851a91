// Stand-in for the station framework's class javax.baja.sys.BFacets.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable map of named values.
 */
public final class BFacets
  extends BSimple
{
  public static final String SECURITY = "security";
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());

  public static BFacets make(String name, boolean value)
  {
    return make(name, BBoolean.make(value));
  }

  public static BFacets make(String name, BObject value)
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    map.put(name, value);
    return new BFacets(map);
  }

  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> map = new LinkedHashMap<>(a.map);
    map.putAll(b.map);
    return new BFacets(map);
  }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  public BObject get(String name) { return map.get(name); }

  public boolean getb(String name, boolean def)
  {
    BObject v = map.get(name);
    return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def;
  }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
      s.append(s.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    for (String pair : s.split(","))
    {
      int eq = pair.indexOf('=');
      // This stub decodes every value as a BString, so getb on a decoded facet returns its
      // default; the framework's class restores each value's own type.
      if (eq > 0) map.put(pair.substring(0, eq), BString.make(pair.substring(eq + 1)));
    }
    return new BFacets(map);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final Map<String, BObject> map;
}
