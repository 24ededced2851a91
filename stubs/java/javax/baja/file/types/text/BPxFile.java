// Stand-in for the station framework's class javax.baja.file.types.text.BPxFile.
package javax.baja.file.types.text;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A px file: the XML description of a graphic view (see PxFileUtil).
 */
public class BPxFile
  extends BTextFile
{
  public BPxFile(String extension)
  {
    super(extension);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPxFile.class);
}
