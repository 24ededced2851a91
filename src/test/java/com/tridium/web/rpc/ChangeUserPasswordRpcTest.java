/*
 * Tests the static changeUserPasswords and validatePasswords calls against the shared test
 * station. Passwords are passed as Base64 of their UTF-8 bytes. Failures come back as a
 * JSONParseableException whose message is either a JSON string, for errors about the whole
 * request, or a JSON object mapping each username to its own error. Setup adds a user without a
 * password authenticator and a user whose password is readonly. All tests share the station, so a
 * password changed by one test stays changed for the tests that run after it.
 */
package com.tridium.web.rpc;

import static java.util.Arrays.asList;
import static com.tridium.web.rpc.BChangeUserPasswordRpc.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.baja.security.BAbstractAuthenticator;
import javax.baja.security.BPasswordAuthenticator;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BWebService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import com.tridium.web.TestStation;

import example.ExampleStation;

public class ChangeUserPasswordRpcTest
{
  /**
   * Two equal scheme names, one for each user in a two-user validatePasswords call.
   */
  static final List<String> SCHEMES = asList("PasswordScheme", "PasswordScheme");
  static Context admin;

  @BeforeClass
  public static void startStation() throws Exception
  {
    TestStation.start();
    // With the true flag, calls pass the HTTPS check that the contexts built with false fail in
    // httpsRequiredUnlessTurnedOff.
    admin = TestStation.context("admin", true);
    BUser noPassword = new BUser();
    // An anonymous BAbstractAuthenticator is not a password authenticator, so this user gets "User
    // does not have a password."
    noPassword.set(BUser.authenticator, new BAbstractAuthenticator() { }, null);
    ((BUserService)Sys.getService(BUserService.TYPE)).add("nopass", noPassword);
    BUser locked = new BUser();
    // Marking the password slot READONLY makes a change to it fail with "User's password is
    // readonly."
    locked.getAuthenticator().setFlags(BPasswordAuthenticator.password, Flags.READONLY);
    ((BUserService)Sys.getService(BUserService.TYPE)).add("locked", locked);
  }

  static String b64(String s)
  {
    return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
  }

  static boolean hasPassword(String user, String password)
  {
    // The cast assumes that the user has a password authenticator, so this helper only fits users
    // such as admin and operator.
    return ((BPasswordAuthenticator)TestStation.user(user).getAuthenticator()).checkPassword(password);
  }

  static String error(ThrowingRunnable call)
  {
    // Fails the test unless the call throws JSONParseableException, and returns its message so
    // that callers can parse it as JSON.
    return assertThrows(JSONParseableException.class, call).getMessage();
  }

  @Test
  public void changesPasswordOfUser() throws Exception
  {
    // The ä checks that non-ASCII characters survive the Base64 and UTF-8 decoding.
    changeUserPasswords(asList("operator"), asList(b64("P\u00e4sswort.123")), admin);
    assertTrue(hasPassword("operator", "P\u00e4sswort.123"));
  }

  @Test
  public void validatePasswordsMapsEachUserToItsError() throws Exception
  {
    // Admin's short password maps to its rule message and operator's valid password maps to JSON
    // null. The unknown "nobody", with a null scheme, gets no key at all.
    JSONObject errors = new JSONObject(error(() -> validatePasswords(asList("admin", "operator", "nobody"),
      asList(b64("short"), b64("Strong.Pass1"), b64("x")), asList("PasswordScheme", "PasswordScheme", null), admin)));
    assertEquals("Password must be at least 10 characters long.", errors.get("admin"));
    assertEquals(JSONObject.NULL, errors.get("operator"));
    assertFalse(errors.has("nobody"));
    // When every password is valid, validatePasswords returns without throwing.
    validatePasswords(asList("admin", "operator"), asList(b64("Strong.Pass1"), b64("Other.Pass2")), SCHEMES, admin);
  }

  @Test
  public void httpsRequiredUnlessTurnedOff() throws Exception
  {
    String https = "\"HTTPS connection required for setting passwords.\"";
    // A context without HTTPS is refused before any password is set; the next assertion confirms
    // that admin still has its original password.
    assertEquals(https, error(() -> changeUserPasswords(asList("admin"), asList(b64("Insecure.123")), TestStation.context("admin", false))));
    assertEquals(https, error(() -> validatePasswords(asList("admin"), asList(b64("short")), asList("PasswordScheme"), TestStation.context("admin", false))));
    assertTrue(hasPassword("admin", ExampleStation.ADMIN_PASSWORD));
    BWebService web = (BWebService)Sys.getService(BWebService.TYPE);
    web.setRequireHttpsForPasswords(false);
    try
    {
      changeUserPasswords(asList("admin"), asList(b64("Insecure.123")), TestStation.context("admin", false));
      assertTrue(hasPassword("admin", "Insecure.123"));
    }
    finally
    {
      // The flag is restored in finally so that the other tests still see HTTPS required.
      web.setRequireHttpsForPasswords(true);
    }
  }

  @Test
  public void duplicateUsernamesChangeNothing()
  {
    // A duplicated username fails the request, and operator does not end up with the later
    // password.
    assertEquals("{\"operator\":\"Duplicate username 'operator'\"}", error(() ->
      changeUserPasswords(asList("operator", "operator"), asList(b64("Dup.Pass123"), b64("Dup.Pass456")), admin)));
    assertFalse(hasPassword("operator", "Dup.Pass456"));
  }

  @Test
  public void errorsArePerUser()
  {
    // Errors are reported per user and do not stop the others: operator has no entry in the map
    // and still gets its new password.
    JSONObject errors = new JSONObject(error(() -> changeUserPasswords(asList("ghost", "nopass", "locked", "operator"),
      asList(b64("Ghost.Pass1"), b64("NoPass.Pass1"), b64("Locked.Pass1"), b64("Changed.Pass1")), admin)));
    assertEquals("Password reset failed.", errors.get("ghost"));
    assertEquals("User does not have a password.", errors.get("nopass"));
    assertEquals("User's password is readonly.", errors.get("locked"));
    assertFalse(errors.has("operator"));
    assertTrue(hasPassword("operator", "Changed.Pass1"));
  }

  @Test
  public void callerNeedsAdminWrite()
  {
    // Without admin write rights the caller gets the same generic error as for an unknown user, in
    // both calls.
    assertEquals("{\"admin\":\"Password reset failed.\"}", error(() ->
      changeUserPasswords(asList("admin"), asList(b64("Taken.Over1")), TestStation.context("operator", true))));
    assertFalse(hasPassword("admin", "Taken.Over1"));
    assertEquals("{\"operator\":\"Password reset failed.\"}", error(() ->
      validatePasswords(asList("operator"), asList(b64("Strong.Pass1")), asList("PasswordScheme"), TestStation.context("operator", true))));
  }

  @Test
  public void listsMustMatch()
  {
    // Errors about the request shape are JSON strings rather than maps. A null password list
    // counts as missing input.
    assertEquals("\"Different number of usernames and passwords.\"", error(() ->
      changeUserPasswords(asList("admin", "operator"), asList(b64("Only.One123")), admin)));
    assertEquals("\"Different number of schemes, usernames, and passwords.\"", error(() ->
      validatePasswords(asList("admin"), asList(b64("Only.One123")), SCHEMES, admin)));
    assertEquals("\"Usernames and passwords required.\"", error(() ->
      changeUserPasswords(asList("admin"), null, admin)));
  }
}
