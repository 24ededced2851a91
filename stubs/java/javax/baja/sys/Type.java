// Stand-in for the station framework's class javax.baja.sys.Type.
package javax.baja.sys;

import javax.baja.registry.TypeInfo;

/**
 * The loaded type of a class, such as "web:WebService".
 */
public final class Type
{
  Type(Class<?> cls, TypeInfo info)
  {
    this.cls = cls;
    this.info = info;
  }

  public TypeInfo getTypeInfo() { return info; }

  public Class<?> getTypeClass() { return cls; }

  public String getModuleName() { return info.getModuleName(); }

  public String getTypeName() { return info.getTypeName(); }

  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

  public BObject getInstance() { return info.getInstance(); }

  public String toString() { return info.toString(); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final Class<?> cls;
  private final TypeInfo info;
}
