// Stand-in for the station framework's class javax.baja.registry.Registry.
package javax.baja.registry;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/**
 * The registry of modules and types, read from the module descriptors
 * META-INF/modules/NAME.properties on the class path: name, description, vendor,
 * vendorVersion, runtimeProfile, types (class names, comma separated) and
 * ext.EXTENSION (the file type spec of a file extension).
 */
public final class Registry
{
  public Registry()
  {
    try
    {
      Enumeration<URL> dirs = Registry.class.getClassLoader().getResources(DIR);
      while (dirs.hasMoreElements())
      {
        URL dir = dirs.nextElement();
        List<String> names = new ArrayList<>();
        if (dir.getProtocol().equals("jar"))
        {
          Enumeration<JarEntry> entries = ((JarURLConnection)dir.openConnection()).getJarFile().entries();
          while (entries.hasMoreElements())
          {
            String n = entries.nextElement().getName();
            if (n.startsWith(DIR) && n.endsWith(".properties")) names.add(n);
          }
        }
        else
        {
          for (String n : new File(dir.toURI()).list())
            if (n.endsWith(".properties")) names.add(DIR + n);
        }
        for (String n : names) load(n);
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read the module descriptors", e);
    }
  }

  private void load(String resource) throws Exception
  {
    Properties p = new Properties();
    try (InputStream in = Registry.class.getClassLoader().getResourceAsStream(resource))
    {
      p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    ModuleInfo module = new ModuleInfo(p);
    List<TypeInfo> types = new ArrayList<>();
    for (String cls : p.getProperty("types", "").split("\\s*,\\s*"))
    {
      if (cls.isEmpty()) continue;
      TypeInfo t = new TypeInfo(module.getModuleName(), cls);
      types.add(t);
      byClass.put(cls, t);
      bySpec.put(t.getTypeSpec(), t);
    }
    module.types = types.toArray(new TypeInfo[0]);
    modules.add(module);
  }

  public ModuleInfo[] getModules() { return modules.toArray(new ModuleInfo[0]); }

  public ModuleInfo[] getModules(String moduleName)
  {
    List<ModuleInfo> list = new ArrayList<>();
    for (ModuleInfo m : modules)
      if (m.getModuleName().equals(moduleName)) list.add(m);
    return list.toArray(new ModuleInfo[0]);
  }

  /**
   * The type of a spec such as "web:WebService"; throws when there is none.
   */
  public TypeInfo getType(String typeSpec)
  {
    TypeInfo t = bySpec.get(typeSpec);
    if (t == null) throw new IllegalArgumentException("Unknown type: " + typeSpec);
    return t;
  }

  /**
   * The type of a class; a class that no module lists gets a type of no module.
   */
  public TypeInfo getType(Class<?> cls)
  {
    TypeInfo t = byClass.get(cls.getName());
    return t != null ? t : new TypeInfo(null, cls.getName());
  }

  public TypeInfo[] getConcreteTypes(TypeInfo base)
  {
    List<TypeInfo> list = new ArrayList<>();
    for (TypeInfo t : bySpec.values())
      if (!t.isAbstract() && !t.isInterface() && t.is(base)) list.add(t);
    return list.toArray(new TypeInfo[0]);
  }

  public BAbsTime getLastBuildTime() { return buildTime; }

  public TypeInfo getFileTypeForExtension(String ext)
  {
    String spec = null;
    for (ModuleInfo m : modules)
      if (spec == null) spec = m.props.getProperty("ext." + ext.toLowerCase());
    return getType(spec == null ? "baja:DataFile" : spec).forExtension(ext);
  }

  /**
   * The agents on an object: the registry's agent types on one of its types,
   * then, on a component, its children that are agents (px views).
   */
  public AgentList getAgents(BObject object)
  {
    AgentList list = new AgentList();
    for (TypeInfo t : bySpec.values())
    {
      for (String spec : t.getAgentTypeSpecs())
      {
        TypeInfo on = bySpec.get(spec);
        if (on != null && object.getType().getTypeInfo().is(on))
        {
          list.add(t);
          break;
        }
      }
    }
    if (object instanceof BComponent)
      for (AgentInfo a : ((BComponent)object).getChildren(AgentInfo.class)) list.add(a);
    return list;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final String DIR = "META-INF/modules/";

  private final List<ModuleInfo> modules = new ArrayList<>();
  private final Map<String, TypeInfo> byClass = new LinkedHashMap<>();
  private final Map<String, TypeInfo> bySpec = new LinkedHashMap<>();
  private final BAbsTime buildTime = BAbsTime.now();
}
