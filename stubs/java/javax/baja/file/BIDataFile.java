// Stand-in for the station framework's class javax.baja.file.BIDataFile.
package javax.baja.file;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A file that holds data (not a directory).
 */
public interface BIDataFile
  extends BIFile
{
  Type TYPE = Sys.loadType(BIDataFile.class);
}
