// Stand-in for the station framework's class javax.baja.nre.util.FileUtil.
package javax.baja.nre.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File and stream helpers. */
public final class FileUtil
{
  public static void pipe(InputStream in, OutputStream out)
    throws IOException
  {
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) != -1)
    {
      out.write(buf, 0, n);
    }
  }

  public static String getExtension(String name)
  {
    int dot = name.lastIndexOf('.');
    if (dot < 0 || dot < name.lastIndexOf('/'))
    {
      return null;
    }
    return name.substring(dot + 1);
  }
}
