// Stand-in for the station framework's class javax.baja.file.BFileScheme.
package javax.baja.file;

import java.io.File;
import java.io.IOException;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * "file:^dir/x.txt" names a file under the station home. A file that is not there
 * yet still resolves, so that it can be written. The protected station home is
 * not reached this way.
 */
public final class BFileScheme
  extends BOrdScheme
{
  public static final BFileScheme INSTANCE = new BFileScheme();

  private BFileScheme() { super("file"); }

  public OrdQuery parse(String body) { return new FilePath(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query) throws IOException
  {
    FilePath path = (FilePath)query;
    // This stub resolves only "^" paths; the real scheme also resolves other roots.
    if (!path.getRoot().equals("^")) throw new UnresolvedException("Not a station home file: " + path);
    File local = BFileSystem.INSTANCE.pathToLocalFile(path).getCanonicalFile();
    File protectedHome = Sys.getProtectedStationHome().getCanonicalFile();
    if (local.equals(protectedHome) || local.getPath().startsWith(protectedHome.getPath() + File.separator))
      throw new UnresolvedException("Protected file: " + path);
    return new OrdTarget(base, (BObject)BFileSystem.INSTANCE.getFile(path), base.getContext());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileScheme.class);
}
