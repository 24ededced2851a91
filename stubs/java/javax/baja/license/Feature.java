// Stand-in for the station framework's class javax.baja.license.Feature.
package javax.baja.license;

import java.util.HashMap;
import java.util.Map;

/**
 * A licensed feature and its attributes. Only the licence manager makes one,
 * for a licensed feature.
 */
public final class Feature
{
  Feature(Map<String, String> attributes)
  {
    this.attributes = new HashMap<>(attributes);
  }

  /**
   * The attribute as a boolean ("true"/"false"); the default when it is absent.
   */
  public boolean getb(String attr, boolean def)
  {
    String v = attributes.get(attr);
    return v == null ? def : Boolean.parseBoolean(v.trim());
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final Map<String, String> attributes;
}
