// Stand-in for the station framework's read-only file of a module resource (javax.baja.file).
package javax.baja.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A read-only file over a class-path resource of a module, such as "module://web/rc/x.png".
 */
public final class BModuleFile
  extends BObject
  implements BIDataFile
{
  public BModuleFile(FilePath path, URL resource)
  {
    this.path = path;
    this.resource = resource;
  }

  /**
   * Module files are in no file space.
   */
  public BFileSpace getFileSpace() { return null; }

  public FilePath getFilePath() { return path; }

  public String getFileName() { return path.getName(); }

  public String getMimeType()
  {
    String name = path.getName();
    int dot = name.lastIndexOf('.');
    return BDataFile.mimeType(dot < 0 ? "" : name.substring(dot + 1), "application/octet-stream");
  }

  public boolean isDirectory() { return false; }

  public boolean exists() { return true; }

  public BINavNode[] getNavChildren() { return new BINavNode[0]; }

  public InputStream getInputStream() throws IOException { return resource.openStream(); }

  public OutputStream getOutputStream() throws IOException { throw new IOException("Read-only: " + path); }

  public byte[] read() throws IOException
  {
    try (InputStream in = getInputStream())
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      BajaFileUtil.pipe(in, out);
      return out.toByteArray();
    }
  }

  public void delete() throws IOException { throw new IOException("Read-only: " + path); }

  public String toString() { return path.toString(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleFile.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final FilePath path;
  private final URL resource;
}
