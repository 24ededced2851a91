/*
 * Provides box-transport RPCs that read, write and probe text files named by ord strings, and
 * refuses reads and writes when the process runs as a station. The string-ord entry points resolve
 * the ord against the local host using the caller's context. They then hand the resulting
 * OrdTarget to overloads that check FileServlet read or write permission first, then station mode,
 * and only then touch the file. The stream I/O runs inside AccessController.doPrivileged, and
 * checked exceptions from it are unwrapped before rethrowing. Text is UTF-8 in both directions,
 * and existence and writability checks go to a shared default BajaFileWriter.
 */
package com.tridium.web.rpc;

import com.tridium.web.servlets.FileServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.baja.file.BajaFileUtil;
import javax.baja.file.types.text.BITextFile;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.FileUtil;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.security.PermissionException;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * RPCs for reading and writing text files when not running as a station.
 */
@NiagaraType
public final class BFileRpc
  extends BObject
{
  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileRpc.class);

  /**
   * Read a text file by Ord.
   */
  @NiagaraRpc(permissions = "unrestricted", transports = { @Transport(type = TransportType.box) })
  public static String readTextFile(String ord, Context cx)
    throws
      Exception
  {
    // The ord is resolved with the caller's context, so the overload's permission check applies to
    // the target that caller reaches.
    return readTextFile(BOrd.make(ord).resolve(BLocalHost.INSTANCE, cx));
  }

  /**
   * Read a text file by Ord.
   */
  public static String readTextFile(final OrdTarget target)
    throws
      Exception
  {
    // Permission is checked before station mode, so a caller without read access gets the per-file
    // message even inside a station.
    if (!FileServlet.canRead(target)) 
    {
      throw new PermissionException("Cannot read file: " + target.getOrd());
    }

    // only allowed when not running as a station
    if (Sys.isStation())
    {
      throw new PermissionException(onlyOfflineError);
    }

    try
    {
      // doPrivileged runs the read with this code's own permissions, not those of its callers on
      // the stack.
      return AccessController.doPrivileged(
        (PrivilegedExceptionAction<String>)
        () -> {
          // An ord that resolves to something other than a text file throws ClassCastException
          // here; being unchecked, it passes straight out of doPrivileged.
          BITextFile file = (BITextFile)target.get();
          try (
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = file.getInputStream())
          {
            FileUtil.pipe(in, out);
            // Decoding as UTF-8 matches the encoding writeTextFile uses, so written text reads
            // back unchanged.
            return out.toString("UTF-8");
          }
        });
    }
    catch (PrivilegedActionException e)
    {
      // This rethrows the checked exception the action raised, such as an IOException from opening
      // the stream, rather than the wrapper.
      throw e.getException();
    }
  }

  /**
   * Check if a file exists.
   */
  @NiagaraRpc
    (
      permissions = "unrestricted",
      transports = { @Transport(type = TransportType.box) }
    )
  public static boolean exists(String ord, Context cx)
  {
    // Unlike the read and write RPCs, there is no station-mode check here.
    return fileWriter.exists(BOrd.make(ord), cx);
  }

  /**
   * Check if a file can be written/created
   */
  @NiagaraRpc
    (
      permissions = "unrestricted",
      transports = { @Transport(type = TransportType.box) }
    )
  public static boolean isWritable(String ord, Context cx)
  {
    return fileWriter.isWritable(BOrd.make(ord), cx);
  }

  /**
   * Write a text file by Ord.
   */
  @NiagaraRpc(permissions = "unrestricted", transports = { @Transport(type = TransportType.box) })
  public static void writeTextFile(String ord, String contents, Context cx)
    throws
      Exception
  {
    writeTextFile(BOrd.make(ord).resolve(BLocalHost.INSTANCE, cx), contents);
  }

  /**
   * Write a text file by Ord.
   */
  public static void writeTextFile(final OrdTarget target, final String contents)
    throws
      Exception
  {
    if (!FileServlet.canWrite(target)) 
    {
      throw new PermissionException("Cannot write to file: " + target.getOrd());
    }

    // only allowed when not running as a station
    if (Sys.isStation())
    {
      throw new PermissionException(onlyOfflineError);
    }

    // The cast happens before the privileged block, so a non-text target fails before any output
    // stream is opened.
    final BITextFile file = (BITextFile)target.get();
    try
    {
      AccessController.doPrivileged(
        (PrivilegedExceptionAction<Void>)
        () -> {
          // Both streams are closed when the block ends, even if pipe throws.
          try (
            ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
            OutputStream out = file.getOutputStream())
          {
            FileUtil.pipe(in, out);
            return null;
          }
        });
    }
    catch (PrivilegedActionException e)
    {
      throw e.getException();
    }
  }

  
  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////
  
  private static final String onlyOfflineError = "Not offline mode!";
  
  /**
   * One writer is obtained at class load and shared by every exists and isWritable call.
   */
  private static BajaFileUtil.BajaFileWriter fileWriter = BajaFileUtil.getDefaultFileWriter();

}
