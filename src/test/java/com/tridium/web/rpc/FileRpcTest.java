/*
 * Tests the static text file calls of BFileRpc (exists, isWritable, readTextFile, writeTextFile)
 * on file ords, resolved against a temporary station home while no station runs. Each context
 * carries a fresh BUser with only the permissions given to cx. Reading needs read permission and
 * writing needs write permission. Both are refused once a station has been started.
 */
package com.tridium.web.rpc;

import static com.tridium.web.rpc.BFileRpc.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BStation;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tridium.sys.station.Station;

public class FileRpcTest
{
  static File home;

  @BeforeClass
  public static void setHome() throws Exception
  {
    home = Files.createTempDirectory("home").toFile();
    // Set before any test runs, so that file:^ ords resolve inside the temporary folder.
    System.setProperty("baja.stationHome", home.getPath());
  }

  static Context cx(String permissions)
  {
    BUser user = new BUser();
    // The strings used here are "rw", "r" and "".
    user.setPermissions(BPermissions.make(permissions));
    return new BasicContext(user, "en");
  }

  static String text(File dir, String name) throws Exception
  {
    return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
  }

  static void write(File dir, String name, String text) throws Exception
  {
    Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void writeThenReadUtf8Text() throws Exception
  {
    Context cx = cx("rw");
    // Neither "dir" nor the file exists yet; the write still succeeds and creates both, as the
    // check on disk shows.
    assertFalse(exists("file:^dir/a.txt", cx));
    assertTrue(isWritable("file:^dir/a.txt", cx));
    writeTextFile("file:^dir/a.txt", "gr\u00fc\u00dfe \u2713", cx);
    assertTrue(exists("file:^dir/a.txt", cx));
    // The raw bytes on disk are decoded here, to prove that the file was written as UTF-8.
    assertEquals("gr\u00fc\u00dfe \u2713", text(home, "dir/a.txt"));
    assertEquals("gr\u00fc\u00dfe \u2713", readTextFile("file:^dir/a.txt", cx));
  }

  @Test
  public void readNeedsReadAndWriteNeedsWritePermission() throws Exception
  {
    write(home, "b.txt", "old");
    Context reader = cx("r");
    assertEquals("old", readTextFile("file:^b.txt", reader));
    assertFalse(isWritable("file:^b.txt", reader));
    PermissionException e = assertThrows(PermissionException.class, () -> writeTextFile("file:^b.txt", "new", reader));
    assertEquals("Cannot write to file: file:^b.txt", e.getMessage());
    // The refused write leaves the old content on disk.
    assertEquals("old", text(home, "b.txt"));
    // With no permissions at all, even reading is refused.
    e = assertThrows(PermissionException.class, () -> readTextFile("file:^b.txt", cx("")));
    assertEquals("Cannot read file: file:^b.txt", e.getMessage());
  }

  @Test
  public void refusedWhileStationRuns() throws Exception
  {
    File stationHome = Files.createTempDirectory("station").toFile();
    write(stationHome, "c.txt", "old");
    // A running station ends offline mode, which makes both calls fail. Stopping it in finally
    // restores offline mode for the other tests.
    Station.start(new BStation(), stationHome);
    try
    {
      PermissionException e = assertThrows(PermissionException.class, () -> readTextFile("file:^c.txt", cx("rw")));
      assertEquals("Not offline mode!", e.getMessage());
      e = assertThrows(PermissionException.class, () -> writeTextFile("file:^c.txt", "new", cx("rw")));
      assertEquals("Not offline mode!", e.getMessage());
      assertEquals("old", text(stationHome, "c.txt"));
    }
    finally
    {
      Station.stop();
    }
  }
}
