// Stand-in for the station framework's class javax.baja.naming.BModuleScheme.
package javax.baja.naming;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.baja.file.BModuleFile;
import javax.baja.file.FilePath;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "module://web/rc/x.png" names the class-path resource "rc/x.png" of the
 * installed module "web", as a read-only file.
 */
public final class BModuleScheme
  extends BOrdScheme
{
  public static final BModuleScheme INSTANCE = new BModuleScheme();

  private BModuleScheme() { super("module"); }

  public OrdQuery parse(String body) { return new FilePath(getId(), body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    FilePath path = (FilePath)query;
    if (!path.getRoot().equals("//") || path.depth() < 2) throw new UnresolvedException("Not a module file: " + path);
    if (Sys.getRegistry().getModules(path.nameAt(0)).length == 0)
      throw new UnresolvedException("No module " + path.nameAt(0));
    StringBuilder name = new StringBuilder();
    for (int i = 1; i < path.depth(); ++i) name.append(i > 1 ? "/" : "").append(path.nameAt(i));
    // Any class-path resource of that name is found, not only the named module's as in the real
    // scheme.
    URL resource = BModuleScheme.class.getClassLoader().getResource(name.toString());
    if (resource == null || isFolder(resource)) throw new UnresolvedException("No file " + path);
    return new OrdTarget(base, new BModuleFile(path, resource), base.getContext());
  }

  /**
   * True when a class-path resource is a folder (of a class folder or a jar).
   */
  private static boolean isFolder(URL resource)
  {
    try
    {
      if (resource.getProtocol().equals("file")) return new File(resource.toURI()).isDirectory();
      URLConnection c = resource.openConnection();
      return c instanceof JarURLConnection && ((JarURLConnection)c).getJarEntry().isDirectory();
    }
    catch (Exception e)
    {
      throw new UnresolvedException("Cannot read " + resource + ": " + e);
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleScheme.class);
}
