/*
 * Tests the static registry queries of BRegistryRpc against the modules available to the test run,
 * using a context with no user. Each result is a JSON array of objects, or for listTypesForModules
 * an object of such arrays keyed by module name. The field helper collects one string field from
 * each entry, so that the tests can compare order and content.
 */
package com.tridium.web.rpc;

import static com.tridium.web.rpc.BRegistryRpc.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RegistryRpcTest
{
  static final Context CX = new BasicContext(null, "en");

  static List<String> field(JSONArray a, String name)
  {
    List<String> list = new ArrayList<>();
    // getString throws if an entry lacks the field, which fails the test.
    for (int i = 0; i < a.length(); ++i) list.add(a.getJSONObject(i).getString(name));
    return list;
  }

  @Test
  public void listModulesSortedWithTheirFields()
  {
    // Modules come back sorted by "n", so web-rt is at index 6.
    JSONArray modules = listModules(false, false, false, null, CX);
    assertEquals(Arrays.asList("authn-rt", "baja-rt", "file-rt", "logging-rt", "net-rt", "user-rt", "web-rt"), field(modules, "n"));
    JSONObject web = modules.getJSONObject(6);
    assertEquals("web", web.getString("m"));
    assertEquals("rt", web.getString("rt"));
    assertEquals("Niagara web server, servlets and web RPCs", web.getString("d"));
    assertEquals("Tridium", web.getString("v"));
    assertEquals("4.15", web.getString("vv"));
  }

  @Test
  public void listModulesWithTypesOnly()
  {
    // With the first flag set, only the four modules that have a type matching baja:IService are
    // listed. Without it the type is ignored and all seven are listed.
    assertEquals(Arrays.asList("authn-rt", "baja-rt", "logging-rt", "web-rt"), field(listModules(true, false, false, "baja:IService", CX), "n"));
    assertEquals(7, listModules(false, false, false, "baja:IService", CX).length());
    // web:IWebProfile only matches once the second flag is set, and web:JsBuild only once the
    // third flag is set.
    assertEquals(0, listModules(true, false, false, "web:IWebProfile", CX).length());
    assertEquals(Arrays.asList("web-rt"), field(listModules(true, true, false, "web:IWebProfile", CX), "n"));
    assertEquals(0, listModules(true, false, false, "web:JsBuild", CX).length());
    assertEquals(Arrays.asList("web-rt"), field(listModules(true, false, true, "web:JsBuild", CX), "n"));
  }

  @Test
  public void listTypesForModuleSortedAndFiltered()
  {
    JSONArray types = listTypesForModule("file", false, false, null, CX);
    assertEquals(Arrays.asList("file:PxFile", "file:TextFile"), field(types, "type"));
    assertEquals(Arrays.asList("Px File", "Text File"), field(types, "displayName"));
    // With the second argument true, file:ITextFile joins the list.
    assertEquals(Arrays.asList("file:ITextFile", "file:PxFile", "file:TextFile"), field(listTypesForModule("file", true, false, null, CX), "type"));
    // With the fourth argument true, the given base type is listed with its subtype. With false,
    // only baja:PasswordAuthenticationScheme remains.
    assertEquals(Arrays.asList("baja:AuthenticationScheme", "baja:PasswordAuthenticationScheme"),
      field(listTypesForModule("baja", false, true, "baja:AuthenticationScheme", CX), "type"));
    assertEquals(Arrays.asList("baja:PasswordAuthenticationScheme"),
      field(listTypesForModule("baja", false, false, "baja:AuthenticationScheme", CX), "type"));
  }

  @Test
  public void listTypesForModulesKeyedByModule()
  {
    // An unknown module gets an empty array rather than a missing key.
    JSONObject types = listTypesForModules(Arrays.asList("net", "nope"), false, false, null, CX);
    assertEquals(Arrays.asList("net:HttpScheme", "net:HttpsScheme"), field(types.getJSONArray("net"), "type"));
    assertEquals(0, types.getJSONArray("nope").length());
  }

  @Test
  public void listTypesAcrossModules()
  {
    List<String> types = field(listTypes(false, false, "baja:IService", CX), "type");
    // Sorted here because the test does not rely on the order listTypes returns.
    Collections.sort(types);
    assertEquals(Arrays.asList("authn:AuthenticationService", "baja:UserService", "logging:LoggingService", "web:UserDataConfig", "web:WebService"), types);
  }
}
