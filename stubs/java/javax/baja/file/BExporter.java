// Stand-in for the station framework's class javax.baja.file.BExporter.
package javax.baja.file;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;

/**
 * A view that writes its target as a file to download. Its properties are the
 * export's options; the view parameters of the request set them.
 */
public abstract class BExporter
  extends BComponent
{
  public abstract String getFileMimeType();

  public abstract String getFileExtension();

  /**
   * Write the export of the op's target to the op's response.
   */
  public abstract void export(WebOp op) throws Exception;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExporter.class);
}
