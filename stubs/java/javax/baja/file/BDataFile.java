// Stand-in for the station framework's class javax.baja.file.BDataFile.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A data file over a local file. Made by the registry for a file extension, it
 * is unbound (it only knows its mime type) until a file space binds it to a file.
 */
public class BDataFile
  extends BObject
  implements BIDataFile
{
  /**
   * An unbound file of that extension.
   */
  public BDataFile(String extension)
  {
    this.extension = extension == null ? "" : extension;
  }

  void bind(BFileSpace space, FilePath path, File file)
  {
    this.space = space;
    this.path = path;
    this.file = file;
  }

  public String getExtension() { return extension; }

  public BFileSpace getFileSpace() { return space; }

  public FilePath getFilePath() { return path; }

  public String getFileName() { return path == null ? "" : path.getName(); }

  public String getMimeType() { return mimeType(extension, "application/octet-stream"); }

  public boolean isDirectory() { return false; }

  public boolean exists() { return file != null && file.isFile(); }

  public BINavNode[] getNavChildren() { return new BINavNode[0]; }

  public InputStream getInputStream() throws IOException
  {
    return new FileInputStream(local());
  }

  /**
   * Write the file, making it and its directories when they are not there.
   */
  public OutputStream getOutputStream() throws IOException
  {
    File parent = local().getParentFile();
    if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Cannot make directory for " + path);
    return new FileOutputStream(file);
  }

  public byte[] read() throws IOException
  {
    return Files.readAllBytes(local().toPath());
  }

  public void delete() throws IOException
  {
    if (local().exists() && !file.delete()) throw new IOException("Cannot delete " + path);
  }

  public String toString() { return path == null ? "unbound ." + extension + " file" : path.toString(); }

  /**
   * The mime type of a file extension, or the given default when it is not known.
   */
  protected static String mimeType(String extension, String def)
  {
    String mime = MIME_TYPES.get(extension.toLowerCase(Locale.ROOT));
    return mime != null ? mime : def;
  }

  private File local() throws IOException
  {
    if (file == null) throw new IOException("Not bound to a file: " + this);
    return file;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDataFile.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Map<String, String> MIME_TYPES = new HashMap<>();
  static
  {
    MIME_TYPES.put("txt", "text/plain");
    MIME_TYPES.put("html", "text/html");
    MIME_TYPES.put("htm", "text/html");
    MIME_TYPES.put("css", "text/css");
    MIME_TYPES.put("js", "application/javascript");
    MIME_TYPES.put("json", "application/json");
    MIME_TYPES.put("xml", "text/xml");
    MIME_TYPES.put("px", "text/xml");
    MIME_TYPES.put("csv", "text/csv");
    MIME_TYPES.put("png", "image/png");
    MIME_TYPES.put("svg", "image/svg+xml");
    MIME_TYPES.put("jpg", "image/jpeg");
    MIME_TYPES.put("jpeg", "image/jpeg");
    MIME_TYPES.put("gif", "image/gif");
    MIME_TYPES.put("ico", "image/x-icon");
  }

  private final String extension;
  private BFileSpace space;
  private FilePath path;
  private File file;
}
