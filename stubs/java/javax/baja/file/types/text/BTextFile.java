// Stand-in for the station framework's class javax.baja.file.types.text.BTextFile.
package javax.baja.file.types.text;

import javax.baja.file.BDataFile;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A text file; an extension without a known mime type is served as text/plain.
 */
public class BTextFile
  extends BDataFile
  implements BITextFile
{
  public BTextFile(String extension)
  {
    super(extension);
  }

  public String getMimeType() { return mimeType(getExtension(), "text/plain"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextFile.class);
}
