// Stand-in for the station framework's class javax.baja.file.BFileSystem.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The station's files: "^" paths are under the station home, "^^" paths under
 * the protected station home.
 */
public final class BFileSystem
  extends BFileSpace
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  private BFileSystem() { }

  /**
   * The local file of a path of this space.
   */
  public File pathToLocalFile(FilePath path)
  {
    File file;
    if (path.getRoot().equals("^")) file = Sys.getStationHome();
    else if (path.getRoot().equals("^^")) file = Sys.getProtectedStationHome();
    else throw new IllegalArgumentException("Not a path of the station's files: " + path);
    for (int i = 0; i < path.depth(); ++i) file = new File(file, path.nameAt(i));
    return file;
  }

  /**
   * The file at a path, there or not: a directory when the path is one, else a
   * data file of the type that the registry gives its extension.
   */
  public BIFile getFile(FilePath path)
  {
    File local = pathToLocalFile(path);
    if (local.isDirectory()) return new BDirectory(this, path, local);
    String name = path.getName();
    String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
    BObject o = Sys.getRegistry().getFileTypeForExtension(ext).getInstance();
    BDataFile file = o instanceof BDataFile ? (BDataFile)o : new BDataFile(ext);
    file.bind(this, path, local);
    return file;
  }

  public BIFile[] getChildren(BIFile dir)
  {
    File[] kids = pathToLocalFile(dir.getFilePath()).listFiles();
    if (kids == null) return new BIFile[0];
    Arrays.sort(kids);
    BIFile[] files = new BIFile[kids.length];
    for (int i = 0; i < kids.length; ++i) files[i] = getFile(dir.getFilePath().merge(kids[i].getName()));
    return files;
  }

  public BIFile getChild(BIFile dir, String name)
  {
    FilePath path = dir.getFilePath().merge(name);
    return pathToLocalFile(path).exists() ? getFile(path) : null;
  }

  public BIFile makeDir(FilePath path) throws IOException
  {
    File local = pathToLocalFile(path);
    if (!local.isDirectory() && !local.mkdirs()) throw new IOException("Cannot make directory " + path);
    return getFile(path);
  }

  public BIFile makeFile(FilePath path) throws IOException
  {
    File local = pathToLocalFile(path);
    File parent = local.getParentFile();
    if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot make directory for " + path);
    if (!local.createNewFile() && !local.isFile()) throw new IOException("Cannot make file " + path);
    return getFile(path);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileSystem.class);
}
