// Stand-in for the station framework's class javax.baja.file.types.text.BITextFile.
package javax.baja.file.types.text;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.file.BIDataFile;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A data file that holds text.
 */
public interface BITextFile
  extends BIDataFile
{
  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  Type TYPE = Sys.loadType(BITextFile.class);
}
