package com.tridium.web.rpc;

import com.tridium.nre.platform.PlatformUtil;
import com.tridium.sys.station.Station;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.baja.agent.BIAgent;
import javax.baja.file.BIFile;
import javax.baja.log.Log;
import javax.baja.nav.BINavNode;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType(agent = @AgentOn(types = "web:WebService"))
@NiagaraProperties({
                       @NiagaraProperty(name = "enabled",
                                        type = "BBoolean",
                                        defaultValue = "BBoolean.TRUE"),
                       @NiagaraProperty(name = "icon",
                                        type = "BIcon",
                                        defaultValue = "BIcon.std(\"book.png\")",
                                        flags = Flags.HIDDEN)
                   })
@NiagaraActions({
                    @NiagaraAction(name = "flush"),
                    @NiagaraAction(name = "clearMyData", flags = 128),
                    @NiagaraAction(name = "clearAll", flags = 128)
                })
public final class BUserDataConfig
    extends BComponent
    implements BIService, BIAgent
{


/*+ ------------------------------------------------------------
    BEGIN GENERATED CODE: DO NOT EDIT OUTSIDE OF THIS TAG!
  ------------------------------------------------------------ @formatter:off*/

////////////////////////////////////////////////////////////////
// Property "enabled"
////////////////////////////////////////////////////////////////

  public static final Property enabled = newProperty(0, BBoolean.TRUE.getBoolean(), null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

////////////////////////////////////////////////////////////////
// Property "icon"
////////////////////////////////////////////////////////////////

  public static final Property icon = newProperty(Flags.HIDDEN, BIcon.std("book.png"), null);
  public BIcon getIcon() { return (BIcon)get(icon); }
  public void setIcon(BIcon v) { set(icon, v, null); }

////////////////////////////////////////////////////////////////
// Action "flush"
////////////////////////////////////////////////////////////////

  public static final Action flush = newAction(0, null);
  public void flush() { invoke(flush, null, null); }

////////////////////////////////////////////////////////////////
// Action "clearMyData"
////////////////////////////////////////////////////////////////

  public static final Action clearMyData = newAction(128, null);
  public void clearMyData() { invoke(clearMyData, null, null); }

////////////////////////////////////////////////////////////////
// Action "clearAll"
////////////////////////////////////////////////////////////////

  public static final Action clearAll = newAction(128, null);
  public void clearAll() { invoke(clearAll, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserDataConfig.class);
/*+ ------------------------------------------------------------
    END GENERATED CODE
  ------------------------------------------------------------ @formatter:on*/

    @NiagaraRpc(permissions = "r",
                transports = { @Transport(type = TransportType.box),
                               @Transport(type = TransportType.web) })
    public String get(String key, Context cx) throws PrivilegedActionException, IOException
    {
        if (!getEnabled()) return null;

        byte[] data = readFile(cx.getUser().getUsername(), key);

        return data == null ? null : new String(data, "UTF-8");
    }

    @NiagaraRpc(permissions = "r",
                transports = { @Transport(type = TransportType.box),
                               @Transport(type = TransportType.web) })
    public void put(String key, String data, Context cx) throws PrivilegedActionException, UnsupportedEncodingException
    {
        if (!getEnabled()) return;

        FlushOnStationSaveListener.ensureAdded();
        writeFile(cx.getUser().getUsername(), key, data.getBytes("UTF-8"));
    }

    @NiagaraRpc(permissions = "r",
                transports = { @Transport(type = TransportType.box),
                               @Transport(type = TransportType.web) })
    public void delete(String key, Context cx) throws PrivilegedActionException
    {
        if (!getEnabled()) return;

        FlushOnStationSaveListener.ensureAdded();
        deleteFile(cx.getUser().getUsername(), key);
    }

    @NiagaraRpc(permissions = "r",
                transports = { @Transport(type = TransportType.box),
                               @Transport(type = TransportType.web) })
    public void clear(Context cx) throws PrivilegedActionException
    {
        doClearMyData(cx);
    }

    public void doClearMyData(Context cx) throws PrivilegedActionException
    {
        if (!getEnabled()) return;

        FlushOnStationSaveListener.ensureAdded();
        emptyUserDirectory(cx.getUser().getUsername());
    }

    @NiagaraRpc(permissions = "WI",
                transports = { @Transport(type = TransportType.box),
                               @Transport(type = TransportType.web) })
    public void clearAll(Context cx) throws PrivilegedActionException
    {
        doClearAll(cx);
    }

    public void doClearAll(Context cx) throws PrivilegedActionException
    {
        if (!getEnabled()) return;

        FlushOnStationSaveListener.ensureAdded();
        emptyAllUserDirectories();
    }

    @NiagaraRpc(transports = { @Transport(type = TransportType.box), @Transport(type = TransportType.web) })
    public void flush(Context cx) throws PrivilegedActionException
    {
        doFlush(cx);
    }

    public void doFlush(Context cx) throws PrivilegedActionException
    {
        flushAllDirectories();
    }

    @Override public void started() throws Exception
    {
        super.started();

        File tmp = UserDataUtils.makeTmpHome();

        if (!tmp.exists())      return;
        if (tmp.isDirectory())  UserDataUtils.deleteRecursive(tmp);
        else                    tmp.delete();
    }

///////////////////////////////////////////////////////////////////////////
// Implementation
///////////////////////////////////////////////////////////////////////////

    private static synchronized byte[] readFile(final String userName, final String fileName) throws PrivilegedActionException
    {
        validateKey(fileName);

        return AccessController.doPrivileged((PrivilegedExceptionAction<byte[]>)() -> {
            File userTmpHome = new File(UserDataUtils.getTmpHome(), userName);
            if (!userTmpHome.isDirectory())
                copyToTemp(userName, userTmpHome, UserDataUtils.getPermanentHome(userName));
            File dataFile = new File(userTmpHome, fileName);
            if (dataFile.exists())  return UserDataUtils.fileContents(dataFile);
            else                    return null;
        });
    }

    private static synchronized void writeFile(final String userName, final String fileName, final byte[] data) throws PrivilegedActionException
    {
        validateKey(fileName);
        readFile(userName, fileName); // loads the user's saved keys into the temp home

        AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> {
            writeTmpFile(userName, new File(UserDataUtils.getTmpHome(userName), fileName), data);
            return null;
        });
    }

    private static synchronized void deleteFile(final String userName, final String fileName) throws PrivilegedActionException
    {
        validateKey(fileName);
        readFile(userName, fileName); // loads the user's saved keys into the temp home

        AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> {
            new File(UserDataUtils.getTmpHome(userName), fileName).delete();
            return null;
        });
    }

    private static synchronized void emptyUserDirectory(final String userName) throws PrivilegedActionException
    {
        AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> {
            UserDataUtils.empty(UserDataUtils.getTmpHome(userName));
            return null;
        });
    }

    private static synchronized void emptyAllUserDirectories() throws PrivilegedActionException
    {
        USERNAMES.clear();

        AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> {
            for (File f : UserDataUtils.getTmpHome().listFiles())  UserDataUtils.empty(f);
            for (BINavNode child : UserDataUtils.getPermanentHome().getNavChildren())  UserDataUtils.empty((BIFile)child);
            return null;
        });
    }

    private static synchronized void flushAllDirectories() throws PrivilegedActionException
    {
        USERNAMES.clear();

        AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() -> {
            flushToPermanent(UserDataUtils.getTmpHome(), UserDataUtils.getPermanentHome());
            return null;
        });
    }

    private static void validateKey(String key)
    {
        if (key.length() > MAX_KEY_LENGTH)
            throw new IllegalArgumentException("key length exceeded");

        if (!VALID_CHARS.matcher(key).matches())
            throw new IllegalArgumentException("invalid characters in key");
    }

    private static String removeOldestUsername()
    {
        if (USERNAMES.isEmpty())  return null;

        String name = USERNAMES.iterator().next();
        USERNAMES.remove(name);
        return name;
    }

    private static void writeTmpFile(String userName, File file, byte[] data) throws IOException
    {
        if (UserDataUtils.size(UserDataUtils.getTmpHome(userName).toPath()) + data.length > getUserQuota())
            throw new IOException("User quota exceeded");

        int totalQuota = getTotalQuota();

        if (data.length > totalQuota)  throw new IOException("Total quota exceeded");

        while (UserDataUtils.size(UserDataUtils.getTmpHome().toPath()) + data.length > totalQuota)
        {
            String oldestUser = removeOldestUsername();
            flushToPermanent(UserDataUtils.getTmpHome(oldestUser), UserDataUtils.getPermanentHome(oldestUser));
        }

        USERNAMES.add(userName);

        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(data);
        }
    }

    private static void copyToPerm(File tmpFile, BIFile permFile) throws IOException
    {
        try (OutputStream out = permFile.getOutputStream())
        {
            Files.copy(tmpFile.toPath(), out);
        }
    }

    private static void copyToTemp(String userName, File tmpFile, BIFile permFile) throws IOException
    {
        if (permFile.isDirectory())
        {
            for (BIFile kid : permFile.getFileSpace().getChildren(permFile))
            {
                copyToTemp(userName, new File(tmpFile, kid.getFileName()), kid);
            }
        }
        else if (!tmpFile.exists())
        {
            writeTmpFile(userName, tmpFile, permFile.read());
        }
    }

    private static void flushToPermanent(File tmpFile, BIFile permFile) throws IOException
    {
        if (tmpFile.isDirectory())
        {
            for (File kid : tmpFile.listFiles())
            {
                if (kid.isDirectory())
                {
                    BIFile permDir = UserDataUtils.mkdir(permFile, kid.getName());
                    UserDataUtils.empty(permDir);

                    flushToPermanent(kid, permDir);
                }
                else
                {
                    flushToPermanent(kid, UserDataUtils.replaceFile(permFile, kid.getName()));
                }
            }

            UserDataUtils.deleteRecursive(tmpFile);
        }
        else
        {
            copyToPerm(tmpFile, permFile);

            tmpFile.delete();
        }
    }

    private static final class FlushOnStationSaveListener
    {
        private static final Station.SaveListener INSTANCE = new Station.SaveListener()
        {
            @Override public void stationSave() throws Exception
            {
                flushAllDirectories();
            }

            @Override public void stationSaveOk() throws Exception
            {
            }

            @Override public void stationSaveFail(String cause) throws Exception
            {
            }
        };

        static
        {
            Station.addSaveListener(INSTANCE);
        }

        // Calling this triggers class initialization, which registers the listener.
        private static void ensureAdded()  {}
    }

    private static int getUserQuota()  { return USER_QUOTA; }
    private static int getTotalQuota() { return TOTAL_QUOTA; }

    @Override
    public Type[] getServiceTypes()
    {
        return new Type[] { TYPE };
    }

    @Override
    public void serviceStarted() throws Exception
    {
    }

    @Override
    public void serviceStopped() throws Exception 
    {
    }

    private static final Log LOG = Log.getLog("web");

    private static final Set<String> USERNAMES = new LinkedHashSet<>();

    private static final Pattern VALID_CHARS = Pattern.compile("^[\\w\\._][\\w\\._ ]*(?<! )$");

    private static final int K = 1024;

    public static final int MAX_KEY_LENGTH = 32;

    public static final String USER_QUOTA_PROP = "niagara.userData.userQuota";
    private static int USER_QUOTA = 16 * K;
    static
    {
        try
        {
            USER_QUOTA = AccessController.doPrivileged((PrivilegedExceptionAction<Integer>)()
                -> Integer.getInteger(USER_QUOTA_PROP, 16 * K));
        }
        catch (Exception e)
        {
            LOG.error("Could not retrieve " + USER_QUOTA_PROP, e);
        }
    }

    public static final String TOTAL_QUOTA_PROP = "niagara.userData.totalQuota";
    private static int TOTAL_QUOTA = 128 * K;
    static
    {
        try
        {
            TOTAL_QUOTA = AccessController.doPrivileged((PrivilegedExceptionAction<Integer>)() -> {
                int def = PlatformUtil.getPlatformProvider().isEmbedded()
                    ? 128 * K
                    : Integer.MAX_VALUE;
                return Integer.getInteger(TOTAL_QUOTA_PROP, def);
            });
        }
        catch (Exception e)
        {
            LOG.error("Could not retrieve " + TOTAL_QUOTA_PROP, e);
        }
    }
}
