// Stand-in for the station framework's class javax.baja.util.BTypeSpec.
package javax.baja.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A "module:Type" name that can be resolved in the registry.
 */
public final class BTypeSpec
{
  public static BTypeSpec make(String module, String type) { return new BTypeSpec(module + ":" + type); }

  private BTypeSpec(String spec) { this.spec = spec; }

  public Type getResolvedType() { return Sys.getType(spec); }

  public String toString() { return spec; }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final String spec;
}
