// Stand-in for the station framework's class javax.baja.file.BajaFileUtil.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Context;

/**
 * File helpers.
 */
public final class BajaFileUtil
{
  private BajaFileUtil() { }

  public static void pipe(InputStream in, OutputStream out) throws IOException
  {
    byte[] buf = new byte[8192];
    for (int n = in.read(buf); n >= 0; n = in.read(buf)) out.write(buf, 0, n);
  }

  public static BajaFileWriter getDefaultFileWriter() { return new BajaFileWriter(); }

  /**
   * Answers whether the file of an ORD is there and whether a user may write it.
   */
  public static class BajaFileWriter
  {
    /**
     * True when the ORD resolves to a file that is there.
     */
    public boolean exists(BOrd ord, Context cx)
    {
      OrdTarget target = resolve(ord, cx);
      return target != null && ((BIFile)target.get()).exists();
    }

    /**
     * True when the context's user may write the file of the ORD ('w') and the
     * file (or, for a new file, the nearest folder above it) is writable on disk.
     */
    public boolean isWritable(BOrd ord, Context cx)
    {
      OrdTarget target = resolve(ord, cx);
      if (target == null || !target.getPermissionsForTarget().has('w')) return false;
      BIFile file = (BIFile)target.get();
      if (file.isDirectory() || !(file.getFileSpace() instanceof BFileSystem)) return false;
      File local = ((BFileSystem)file.getFileSpace()).pathToLocalFile(file.getFilePath());
      if (local.exists()) return local.isFile() && local.canWrite();
      File dir = local.getParentFile();
      while (dir != null && !dir.exists()) dir = dir.getParentFile();
      return dir != null && dir.isDirectory() && dir.canWrite();
    }

    /**
     * The target of an ORD when it is a file, else null.
     */
    private static OrdTarget resolve(BOrd ord, Context cx)
    {
      try
      {
        OrdTarget target = ord.resolve(BLocalHost.INSTANCE, cx);
        return target.get() instanceof BIFile ? target : null;
      }
      catch (Exception e)
      {
        return null;
      }
    }
  }
}
