// Stand-in for the station framework's class javax.baja.file.BLocalFileStore.
package javax.baja.file;

import java.io.File;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A local folder mounted in a file system at a base path.
 */
public class BLocalFileStore
  extends BObject
{
  public BLocalFileStore(BFileSystem fileSystem, FilePath base, File dir)
  {
    this.fileSystem = fileSystem;
    this.base = base;
    this.dir = dir;
  }

  BFileSystem getFileSystem() { return fileSystem; }

  FilePath getBase() { return base; }

  File getDir() { return dir; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLocalFileStore.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BFileSystem fileSystem;
  private final FilePath base;
  private final File dir;
}
