// Stand-in for the station framework's class javax.baja.file.BIFile.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.nav.BINavNode;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A file or directory of a file space.
 */
public interface BIFile
  extends BINavNode
{
  BFileSpace getFileSpace();

  FilePath getFilePath();

  String getFileName();

  String getMimeType();

  boolean isDirectory();

  /**
   * True when the file is there; a file that is not there yet can still be written.
   */
  boolean exists();

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  byte[] read() throws IOException;

  void delete() throws IOException;

  Type TYPE = Sys.loadType(BIFile.class);
}
