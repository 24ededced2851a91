// Stand-in for the station framework's class javax.baja.file.BFileSpace.
package javax.baja.file;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A space of files and directories named by FilePaths.
 */
public abstract class BFileSpace
  extends BObject
{
  /**
   * The files of a directory, by name.
   */
  public abstract BIFile[] getChildren(BIFile dir) throws IOException;

  /**
   * The file of that name in a directory, or null when there is none.
   */
  public abstract BIFile getChild(BIFile dir, String name) throws IOException;

  /**
   * Make a directory (and the ones above it) unless it is there.
   */
  public abstract BIFile makeDir(FilePath path) throws IOException;

  /**
   * Make an empty file (and the directories above it) unless it is there.
   */
  public abstract BIFile makeFile(FilePath path) throws IOException;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileSpace.class);
}
