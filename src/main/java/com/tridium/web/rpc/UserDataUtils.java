/*
 * Helpers for per-user data storage in two places: a scratch directory under the JVM temp dir
 * named after the station, and a permanent "userdata" directory under the protected station home,
 * reached through the Baja file space. Both trees hold one subdirectory per user name. The helpers
 * create or look up these directories, empty or delete trees through either java.io.File or
 * BIFile, replace a child file, and sum a tree's byte size for quota checks.
 */
package com.tridium.web.rpc;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.concurrent.atomic.AtomicLong;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSpace;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.FilePath;
import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.baja.util.LexiconText;

public class UserDataUtils
{
    public static byte[] fileContents(File file) throws IOException
    {
        return Files.readAllBytes(file.toPath());
    }

    public static BIFile mkdir(BIFile parent, String name) throws IOException
    {
        BFileSpace space = parent.getFileSpace();

        BIFile dir = space.getChild(parent, name);
        // Reuses an existing child of that name; only when none exists is a directory made at the
        // parent's path merged with the name.
        if (dir == null)  dir = space.makeDir(parent.getFilePath().merge(name));

        return dir;
    }

    public static void deleteRecursive(File f)
    {
        // Children go first because File.delete fails on a directory that still has entries.
        empty(f);
        f.delete();
    }

    /**
     * Keeps f itself and does nothing when f is a plain file; each child is emptied before it is
     * deleted, so deletion runs deepest first.
     */
    public static void empty(File f)
    {
        if (f.isDirectory())
        {
            for (File c : f.listFiles())
            {
                empty(c);
                c.delete();
            }
        }
    }

    /**
     * Unlike the File overload, this one also deletes dir itself, even when it is a plain file.
     */
    public static void empty(BIFile dir) throws IOException
    {
        if (dir.isDirectory())
        {
            for (BIFile c : dir.getFileSpace().getChildren(dir))
            {
                empty(c);
            }
        }

        dir.delete();
    }

    public static BIFile replaceFile(BIFile parent, String name) throws IOException
    {
        BFileSpace space = parent.getFileSpace();

        BIFile dataFile = space.getChild(parent, name);
        // Deleting first means the caller always gets a new, empty file rather than one holding
        // old bytes.
        if (dataFile != null)  dataFile.delete();

        dataFile = space.makeFile(parent.getFilePath().merge(name));

        return dataFile;
    }

    public static File getTmpHome()
    {
        File tmpHome = makeTmpHome();
        // deleteOnExit is registered on every call, but the JVM can only remove the directory at
        // exit if it is empty by then.
        tmpHome.deleteOnExit();

        return tmpHome;
    }

    public static File makeTmpHome()
    {
        StringBuilder name = new StringBuilder();
        // Gives a name such as userdata_<station>_<hash>; the hash of the local protected-home
        // path keeps two stations with the same name on one host apart.
        name.append(USER_DATA_DIR).append("_")
            .append(Sys.getStation().getStationName())               .append("_")
            .append(BFileSystem.INSTANCE.pathToLocalFile(getProtectedStationHome().getFilePath()).toString().hashCode());

        return mkdir(TmpDirHolder.TMP_DIR, name.toString());
    }

    public static File getTmpHome(String userName)
    {
        File tmpFile = mkdir(getTmpHome(), userName);
        tmpFile.deleteOnExit();

        return tmpFile;
    }

    public static BIFile getPermanentHome() throws IOException
    {
        return mkdir(getProtectedStationHome(), USER_DATA_DIR);
    }

    public static BIFile getPermanentHome(String userName) throws IOException
    {
        return mkdir(getPermanentHome(), userName);
    }

    /**
     * Adds the sizes of regular files only; files that cannot be visited are skipped, and a
     * directory error is logged while the walk continues, so an empty directory gives 0.
     */
    public static long size(Path path) throws IOException
    {
        final AtomicLong size = new AtomicLong(0);

        Files.walkFileTree(path, new SimpleFileVisitor<Path>()
        {
            @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
            {
                size.addAndGet(attrs.size());
                return FileVisitResult.CONTINUE;
            }

            @Override public FileVisitResult visitFileFailed(Path file, IOException e)
            {
                return FileVisitResult.CONTINUE;
            }

            @Override public FileVisitResult postVisitDirectory(Path dir, IOException e)
            {
                if (e != null)  LOG.error("Could not visit user data directory", e);
                return FileVisitResult.CONTINUE;
            }
        });

        return size.get();
    }

    /**
     * Reads java.io.tmpdir only when TMP_DIR is first used; TMP_DIR is null if the privileged
     * lookup fails.
     */
    private static final class TmpDirHolder
    {
        private static File getTmpDir()
        {
            try
            {
                return AccessController.doPrivileged((PrivilegedExceptionAction<File>)() -> new File(System.getProperty("java.io.tmpdir")));
            }
            catch (PrivilegedActionException e)
            {
                LOG.error("Could not retrieve java.io.tmpdir", e);
                return null;
            }
        }

        private static final File TMP_DIR = getTmpDir();
    }

    private static File mkdir(File parent, String name)
    {
        File dir = new File(parent, name);
        // The result of mkdir is ignored, so an existing directory is returned as it is.
        dir.mkdir();
        return dir;
    }

    private static BDirectory getProtectedStationHome()
    {
        // Builds a new local file store over Sys.getProtectedStationHome() on each call, so paths
        // below it resolve against that directory.
        BLocalFileStore protectedStationHomeStore = new BLocalFileStore(BFileSystem.INSTANCE, new FilePath("^^"), Sys.getProtectedStationHome());

        return new BDirectory(protectedStationHomeStore, LexiconText.make("baja", "nav.protectedStationHome"));
    }

    private static final Log LOG = Log.getLog("web");

    public static final String USER_DATA_DIR = "userdata";
}
