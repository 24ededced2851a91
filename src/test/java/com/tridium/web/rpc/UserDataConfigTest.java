/*
 * Tests BUserDataConfig, the service that stores string values per user and key. Puts and gets
 * work on a temporary home, and values reach protected/userdata/<user>/<key> under the station
 * home only on flush or station save. Each test starts enabled and empty through clearAll. After
 * the class, the temporary home is deleted.
 */
package com.tridium.web.rpc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedActionException;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tridium.sys.station.Station;
import com.tridium.web.TestStation;

public class UserDataConfigTest
{
  static
  {
    // The static initializer runs when the class loads, before the station starts. The service
    // therefore sees a user quota of 64 and a total quota of 100, in the same units as the value
    // lengths used in userQuota.
    System.setProperty("niagara.userData.userQuota", "64");
    System.setProperty("niagara.userData.totalQuota", "100");
  }

  static BUserDataConfig config;
  static Context admin;

  @BeforeClass
  public static void startStation() throws Exception
  {
    TestStation.start();
    config = (BUserDataConfig)Sys.getService(BUserDataConfig.TYPE);
    admin = TestStation.context("admin", true);
  }

  @AfterClass
  public static void removeTempHome()
  {
    UserDataUtils.deleteRecursive(UserDataUtils.makeTmpHome());
  }

  @Before
  public void clearAll() throws Exception
  {
    config.setEnabled(true);
    config.clearAll(admin);
  }

  static String spaces(int n)
  {
    // "%40s" applied to "" yields 40 spaces.
    return String.format("%" + n + "s", "");
  }

  static String flushed(String user, String key) throws IOException
  {
    File f = new File(Sys.getStationHome(), "protected/userdata/" + user + "/" + key);
    // Returns null when the key has not been flushed to disk.
    return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
  }

  @Test
  public void putGetAndFlush() throws Exception
  {
    config.put("prefs", "{\"a\":\"\u00e4\"}", admin);
    assertEquals("{\"a\":\"\u00e4\"}", config.get("prefs", admin));
    // A put alone writes nothing under the station home.
    assertNull(flushed("admin", "prefs"));
    config.flush(admin);
    assertEquals("{\"a\":\"\u00e4\"}", flushed("admin", "prefs"));
    assertEquals("{\"a\":\"\u00e4\"}", config.get("prefs", admin));
  }

  @Test
  public void keyRules() throws Exception
  {
    // A 32-character key is the longest allowed; 33 characters give "key length exceeded".
    String longest = "k234567890123456789012345678901_";
    config.put(longest, "1", admin);
    // Spaces, dots and underscores are allowed inside a key.
    config.put("a b.c_d", "2", admin);
    assertEquals("1", config.get(longest, admin));
    assertEquals("2", config.get("a b.c_d", admin));
    assertEquals("key length exceeded", assertThrows(IllegalArgumentException.class, () -> config.put(longest + "x", "3", admin)).getMessage());
    // A path step, a leading or trailing space and the empty key are all rejected.
    for (String key : new String[] { "../a", " a", "a ", "" })
      assertEquals("invalid characters in key", assertThrows(IllegalArgumentException.class, () -> config.put(key, "3", admin)).getMessage());
    assertThrows(IllegalArgumentException.class, () -> config.get("a/b", admin));
    assertThrows(IllegalArgumentException.class, () -> config.delete("a/b", admin));
  }

  @Test
  public void userQuota() throws Exception
  {
    config.put("a", spaces(40), admin);
    // Worked example: 40 + 25 = 65, which is above admin's quota of 64. The IOException arrives
    // wrapped in a PrivilegedActionException, and the rejected key is not stored.
    PrivilegedActionException e = assertThrows(PrivilegedActionException.class, () -> config.put("b", spaces(25), admin));
    assertTrue(e.getException() instanceof IOException);
    assertEquals("User quota exceeded", e.getException().getMessage());
    assertNull(config.get("b", admin));
    // 40 + 24 = 64 fits exactly. Operator's 30 stays within its own quota, and 40 + 24 + 30 = 94
    // stays within the total of 100.
    config.put("c", spaces(24), admin);
    config.put("d", spaces(30), TestStation.context("operator", true));
  }

  @Test
  public void deleteClearAndClearAll() throws Exception
  {
    Context operator = TestStation.context("operator", true);
    config.put("a", "1", admin);
    config.put("b", "2", admin);
    config.put("o", "3", operator);
    config.delete("a", admin);
    assertNull(config.get("a", admin));
    assertEquals("2", config.get("b", admin));
    // clear removes only the calling user's keys, while clearAll also removes other users' keys
    // and their flushed files.
    config.clear(admin);
    assertNull(config.get("b", admin));
    assertEquals("3", config.get("o", operator));
    config.flush(admin);
    config.clearAll(admin);
    assertNull(flushed("operator", "o"));
    assertNull(config.get("o", operator));
  }

  @Test
  public void disabledConfigDoesNothing() throws Exception
  {
    config.put("a", "1", admin);
    // While disabled, get answers null and writes and deletes are ignored. After enabling again,
    // "a" is back and "b" was never stored.
    config.setEnabled(false);
    assertNull(config.get("a", admin));
    config.put("b", "2", admin);
    config.delete("a", admin);
    config.clear(admin);
    config.clearAll(admin);
    config.setEnabled(true);
    assertEquals("1", config.get("a", admin));
    assertNull(config.get("b", admin));
  }

  @Test
  public void stationSaveFlushes() throws Exception
  {
    config.put("s", "saved", admin);
    // Saving the station flushes pending values to disk.
    Station.save();
    assertEquals("saved", flushed("admin", "s"));
  }

  @Test
  public void startClearsTheTempHome() throws Exception
  {
    config.put("kept", "1", admin);
    config.flush(admin);
    assertEquals("1", config.get("kept", admin)); // loads it into the temp home
    config.put("lost", "2", admin);
    // A stop and start empties the temporary home: unflushed "lost" is gone, while flushed "kept"
    // loads again from disk.
    config.stop();
    config.start();
    assertNull(config.get("lost", admin));
    assertEquals("1", config.get("kept", admin));
    config.stop();
    config.start();
    config.delete("none", admin); // a delete or put without a get keeps the saved keys
    config.flush(admin);
    assertEquals("1", flushed("admin", "kept"));
    config.stop();
    config.start();
    config.put("other", "3", admin);
    config.flush(admin);
    assertEquals("1", flushed("admin", "kept"));
  }
}
