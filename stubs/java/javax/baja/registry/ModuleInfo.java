// Stand-in for the station framework's class javax.baja.registry.ModuleInfo.
package javax.baja.registry;

import java.util.Properties;

/**
 * A module as its descriptor resource (META-INF/modules/NAME.properties) tells it.
 */
public final class ModuleInfo
{
  ModuleInfo(Properties p)
  {
    this.props = p;
  }

  public String getModuleName() { return props.getProperty("name"); }

  public String getModulePartName() { return getModuleName() + "-" + getRuntimeProfile(); }

  public String getDescription() { return props.getProperty("description", ""); }

  public String getVendor() { return props.getProperty("vendor", ""); }

  public String getVendorVersion() { return props.getProperty("vendorVersion", ""); }

  public String getRuntimeProfile() { return props.getProperty("runtimeProfile", "rt"); }

  public TypeInfo[] getTypes() { return types.clone(); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  final Properties props;
  TypeInfo[] types;
}
