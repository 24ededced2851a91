// Stand-in for the station framework's class javax.baja.file.BDirectory.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

/**
 * A directory of a file space.
 */
public class BDirectory
  extends BObject
  implements BIFile
{
  /**
   * The top directory of a local file store, shown with the given name.
   */
  public BDirectory(BLocalFileStore store, LexiconText displayName)
  {
    this(store.getFileSystem(), store.getBase(), store.getDir());
    this.displayName = displayName;
  }

  BDirectory(BFileSpace space, FilePath path, File dir)
  {
    this.space = space;
    this.path = path;
    this.dir = dir;
  }

  public BFileSpace getFileSpace() { return space; }

  public FilePath getFilePath() { return path; }

  public String getFileName() { return path.getName(); }

  public String getMimeType() { return "inode/directory"; }

  public boolean isDirectory() { return true; }

  public boolean exists() { return dir.isDirectory(); }

  public BINavNode[] getNavChildren()
  {
    try
    {
      return space.getChildren(this);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public InputStream getInputStream() throws IOException { throw new IOException("Is a directory: " + path); }

  public OutputStream getOutputStream() throws IOException { throw new IOException("Is a directory: " + path); }

  public byte[] read() throws IOException { throw new IOException("Is a directory: " + path); }

  /**
   * Delete the directory; it must be empty.
   */
  public void delete() throws IOException
  {
    if (dir.exists() && !dir.delete()) throw new IOException("Cannot delete " + path);
  }

  public String toString(Context cx) { return displayName != null ? displayName.getText(cx) : toString(); }

  public String toString() { return path.toString(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDirectory.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BFileSpace space;
  private final FilePath path;
  private final File dir;
  private LexiconText displayName;
}
