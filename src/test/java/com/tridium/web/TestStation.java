package com.tridium.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

import example.ExampleStation;

/**
 * Starts the example station on a free loopback port, and calls it as its users do.
 */
public final class TestStation
{
  public static int port;

  public static void start() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    ExampleStation.start(Files.createTempDirectory("station").toFile(), port);
  }

  public static BUser user(String name)
  {
    return ((BUserService)Sys.getService(BUserService.TYPE)).getUser(name);
  }

  /**
   * The Context of an RPC call by a user, from a remote address, over HTTPS or not.
   */
  public static Context context(String user, boolean secure)
  {
    return new BasicContext(user(user), "en", BFacets.make(BFacets.make("isSecure", BBoolean.make(secure)), BFacets.make("remoteAddr", BString.make("10.0.0.7"))));
  }

  /**
   * A request to the station as the user (admin, operator or null), with headers "Name: value".
   */
  public static HttpURLConnection request(String method, String path, String user, String... headers) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + port + path).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setRequestMethod(method);
    if (user != null)
    {
      String password = user.equals("admin") ? ExampleStation.ADMIN_PASSWORD : ExampleStation.OPERATOR_PASSWORD;
      c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }
    for (String h : headers)
      c.setRequestProperty(h.substring(0, h.indexOf(':')), h.substring(h.indexOf(':') + 1).trim());
    return c;
  }

  public static HttpURLConnection get(String path, String user, String... headers) throws Exception
  {
    return request("GET", path, user, headers);
  }

  public static String body(HttpURLConnection c) throws Exception
  {
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in != null)
    {
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
