// Stand-in for the station framework's class javax.baja.registry.TypeInfo.
package javax.baja.registry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.baja.agent.AgentInfo;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPermissions;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconModule;

/**
 * A type of the registry, known by its module and name before its class is loaded.
 * A type that is an agent (its @NiagaraType names agent types) is its own AgentInfo.
 */
public class TypeInfo
  implements AgentInfo
{
  TypeInfo(String moduleName, String className)
  {
    this.moduleName = moduleName;
    this.className = className;
    String simple = className.substring(className.lastIndexOf('.') + 1);
    this.typeName = simple.startsWith("B") ? simple.substring(1) : simple;
  }

  public String getModuleName() { return moduleName; }

  public String getTypeName() { return typeName; }

  public String getTypeSpec() { return moduleName + ":" + typeName; }

  public Class<?> getTypeClass()
  {
    try
    {
      return Class.forName(className, false, TypeInfo.class.getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalStateException("Cannot load " + className, e);
    }
  }

  public Type getType() { return Sys.loadType(getTypeClass()); }

  public boolean is(Type t) { return t != null && t.getTypeClass().isAssignableFrom(getTypeClass()); }

  public boolean is(TypeInfo t) { return t != null && t.getTypeClass().isAssignableFrom(getTypeClass()); }

  /**
   * True for an abstract class; an interface is told by isInterface() alone.
   */
  public boolean isAbstract() { return !isInterface() && Modifier.isAbstract(getTypeClass().getModifiers()); }

  public boolean isInterface() { return getTypeClass().isInterface(); }

  /**
   * The singleton INSTANCE of the type where it has one, else a new instance.
   */
  public BObject getInstance()
  {
    try
    {
      Class<?> cls = Class.forName(className, true, TypeInfo.class.getClassLoader());
      if (extension != null) return (BObject)cls.getConstructor(String.class).newInstance(extension);
      for (Field f : cls.getDeclaredFields())
        if (f.getName().equals("INSTANCE") && Modifier.isStatic(f.getModifiers())) return (BObject)f.get(null);
      java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor();
      ctor.setAccessible(true);
      return (BObject)ctor.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot make an instance of " + this, e);
    }
  }

  public String getDisplayName(Context cx)
  {
    String key = typeName + ".displayName";
    String text = LexiconModule.make(moduleName).getText(key, cx);
    return text.equals(key) ? typeName.replaceAll("(?<=[a-z])(?=[A-Z])", " ") : text;
  }

  public BIcon getIcon(Context cx)
  {
    return null;
  }

  /**
   * A file type bound to a file extension, whose instances know their mime type.
   */
  TypeInfo forExtension(String ext)
  {
    TypeInfo t = new TypeInfo(moduleName, className);
    t.extension = ext;
    return t;
  }

  public String toString() { return getTypeSpec(); }

////////////////////////////////////////////////////////////////
// AgentInfo
////////////////////////////////////////////////////////////////

  public TypeInfo getAgentType() { return this; }

  public String getAgentId() { return getTypeSpec(); }

  public TypeInfo[] getAgentOn()
  {
    List<TypeInfo> list = new ArrayList<>();
    for (String spec : getAgentTypeSpecs())
    {
      try
      {
        list.add(Sys.getRegistry().getType(spec));
      }
      catch (RuntimeException ignore)
      {
        // an agent may name a type of a module that is not installed
      }
    }
    return list.toArray(new TypeInfo[0]);
  }

  public BPermissions getRequiredPermissions()
  {
    NiagaraType nt = getTypeClass().getAnnotation(NiagaraType.class);
    return BPermissions.make(nt == null ? "r" : nt.agent().requiredPermissions());
  }

  String[] getAgentTypeSpecs()
  {
    NiagaraType nt = getTypeClass().getAnnotation(NiagaraType.class);
    return nt == null ? new String[0] : nt.agent().types();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final String moduleName;
  private final String typeName;
  final String className;
  private String extension;
}
