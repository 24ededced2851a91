package com.tridium.web;

import static com.tridium.web.TestStation.body;
import static com.tridium.web.TestStation.get;
import static com.tridium.web.TestStation.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.BAbstractPxView;
import javax.baja.file.BExporter;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BPasswordAuthenticator;
import javax.baja.security.BPermissions;
import javax.baja.status.BStatus;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BClientEnvironment;
import javax.baja.web.BServletView;
import javax.baja.web.BWebService;
import javax.baja.web.BWebServlet;
import javax.baja.web.WebOp;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tridium.web.servlets.NWebOp;
import com.tridium.web.servlets.WbServlet;

/**
 * The web service of the example station, called over HTTP as its users call it.
 */
public class WebServiceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    TestStation.start();
    web = (BWebService)Sys.getService(BWebService.TYPE);
    web.add("Overview", new PxView());
    ViewServlet views = new ViewServlet();
    views.set(BWebServlet.servletName, BString.make("viewtest"), null);
    web.add("ViewServlet", views);
  }

  @Test
  public void loginHomeAndUnauthenticated() throws Exception
  {
    assertTrue(get("/ord/spy:/", null).getHeaderField("Location").endsWith("/login"));
    assertTrue(get("/prelogin/../webenv/mobile", null).getHeaderField("Location").endsWith("/login"));
    HttpURLConnection c = get("/login", null);
    assertEquals(401, c.getResponseCode());
    assertTrue(c.getHeaderField("WWW-Authenticate").startsWith("Basic"));
    assertEquals(401, get("/login", null, "Authorization: Basic YWRtaW46d3Jvbmc=").getResponseCode());

    String cookie = login();
    c = get("/", null, "Cookie: " + cookie);
    assertTrue(c.getHeaderField("Location").endsWith("/ord/station:%7Cslot:/"));
  }

  @Test
  public void ordServlet() throws Exception
  {
    HttpURLConnection c = get("/ord/spy:/services", "admin");
    assertEquals(200, c.getResponseCode());
    String page = body(c);
    assertTrue(page.contains("<a href='/ord/spy:/'>Index</a> | <a href='/ord/spy:/services'>services</a>"));
    assertTrue(page.contains("example [localhost/127.0.0.1]"));
    assertTrue(page.contains("/Services/WebService"));

    assertEquals(403, get("/ord/station:%7Cslot:/", "admin").getResponseCode());
    assertEquals(404, get("/ord/spy:/nothing", "admin").getResponseCode());

    BUser guest = new BUser();
    guest.setPermissions(BPermissions.none);
    ((BPasswordAuthenticator)guest.getAuthenticator()).setPassword(BPassword.make("Guest.12345"));
    ((BUserService)Sys.getService(BUserService.TYPE)).add("guest", guest);
    assertEquals(403, get("/ord/spy:/", null, "Authorization: Basic Z3Vlc3Q6R3Vlc3QuMTIzNDU=").getResponseCode());
  }

  @Test
  public void viewList() throws Exception
  {
    HttpURLConnection c = get("/views/station:%7Cslot:/Services/WebService%7Cview:Overview", "admin", "Accept: application/json");
    assertEquals(200, c.getResponseCode());
    assertTrue(c.getHeaderField("Cache-Control").contains("no-cache"));
    JSONObject json = new JSONObject(body(c));
    assertEquals("station:|slot:/Services/WebService", json.getString("ord"));
    JSONObject csv = json.getJSONArray("list").getJSONObject(0);
    JSONObject px = json.getJSONArray("list").getJSONObject(1);
    assertEquals("CsvExporter", csv.getString("typeName"));
    assertEquals("/ord/station:%7Cslot:/Services/WebService%7Cview:Overview", px.getString("uri"));
    assertTrue(px.getBoolean("px") && px.getBoolean("def") && !csv.has("def"));

    String views = "/views/station:%7Cslot:/";
    assertEquals(406, get(views, "admin", "Accept: text/html").getResponseCode());
    assertEquals(406, get(views, "admin", "Accept: application/json;protocol=other;version=1").getResponseCode());
    assertEquals(406, get(views, "admin", "Accept: application/json;protocol=views;version=2").getResponseCode());
    assertEquals(200, get(views, "admin", "Accept: application/json;protocol=views;version=1").getResponseCode());
  }

  @Test
  public void viewsBehindTheLicence() throws Exception
  {
    File docs = new File(Sys.getStationHome(), "docs");
    docs.mkdirs();
    Files.write(new File(docs, "report.txt").toPath(), "42".getBytes(StandardCharsets.UTF_8));
    HttpURLConnection c = get("/viewtest/file:^docs/report.txt%7Cview:web:FileDownloadView", "admin");
    assertEquals("42", body(c));
    assertTrue(c.getContentType().startsWith("text/plain"));
    assertEquals("inline; filename=\"report.txt\"", c.getHeaderField("Content-Disposition"));

    c = request("PUT", "/viewtest/file:^docs/new.txt%7Cview:web:FileUploadView", "operator");
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream())
    {
      out.write("written".getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(204, c.getResponseCode());
    assertEquals("written", new String(Files.readAllBytes(new File(docs, "new.txt").toPath()), StandardCharsets.UTF_8));

    String csv = body(get("/viewtest/station:%7Cslot:/Services/WebService/hostnameRedirectSettings%7Cview:baja:CsvExporter", "admin"));
    assertTrue(csv.contains("redirectToHostname,false"));

    String page = body(get("/viewtest/station:%7Cslot:/Services/WebService%7Cview:Overview", "admin"));
    assertTrue(page.contains("data-ord='station:|slot:/Services/WebService|view:Overview'"));
    assertTrue(page.contains("rjsConfig('paths|nmodule', '/module');"));
  }

  @Test
  public void preloginFiles() throws Exception
  {
    assertTrue(get("/prelogin/logo", null).getContentType().startsWith("image/png"));
    assertTrue(get("/prelogin/loginCss", null).getContentType().startsWith("text/css"));
    assertTrue(get("/prelogin/core/blank.png", null).getContentType().startsWith("image/png"));
    assertEquals(403, get("/prelogin/core/none.png", null).getResponseCode());
    assertEquals(403, get("/prelogin/secret", null).getResponseCode());
    assertEquals(403, get("/prelogin/eula", null).getResponseCode());

    File licenses = new File(Sys.getStationHome(), "licenses/thirdParty");
    licenses.mkdirs();
    File license = new File(licenses, "lib.txt");
    Files.write(license.toPath(), "MIT licence of lib".getBytes(StandardCharsets.UTF_8));
    assertTrue(body(get("/prelogin/thirdPartyLicenses", null)).contains("MIT licence of lib"));
    license.delete();
    assertTrue(body(get("/prelogin/thirdPartyLicenses", null)).contains("MIT licence of lib"));
  }

  @Test
  public void logout() throws Exception
  {
    String cookie = login();
    HttpURLConnection c = get("/logout", null, "Cookie: " + cookie);
    assertTrue(c.getHeaderField("Location").endsWith("/login"));
    List<String> cookies = c.getHeaderFields().get("Set-Cookie");
    for (String name : new String[] { "JSESSIONID", "niagara_cfid", "niagara_csid", "niagara_origin_uri", "niagara_failure_cause", "niagara_failure_info" })
      assertTrue(name, cookies.stream().anyMatch(s -> s.startsWith(name + "=;") && s.contains("Max-Age=0")));
    assertTrue(get("/ord/spy:/", null, "Cookie: " + cookie).getHeaderField("Location").endsWith("/login"));
  }

  @Test
  public void clientEnvironments() throws Exception
  {
    String cookie = login();
    assertTrue(get("/webenv/mobile", null, "Cookie: " + cookie).getHeaderField("Location").endsWith("/"));
    assertEquals("mobile", get("/viewtest/spy:/", null, "Cookie: " + cookie).getHeaderField("X-WebEnv"));
    assertTrue(get("/webenv/default", null, "Cookie: " + cookie).getHeaderField("Location").endsWith("/"));
    assertEquals("default", get("/viewtest/spy:/", null, "Cookie: " + cookie).getHeaderField("X-WebEnv"));

    assertEquals(404, get("/webenv/", "admin").getResponseCode());
    assertEquals(404, get("/webenv/unknown", "admin").getResponseCode());
    ((BClientEnvironment)web.getClientEnvironments().get("mobile")).setStatus(BStatus.disabled);
    assertEquals(404, get("/webenv/mobile", "admin").getResponseCode());
    ((BClientEnvironment)web.getClientEnvironments().get("mobile")).setStatus(BStatus.ok);
  }

  @Test
  public void hostHeaderValidation() throws Exception
  {
    web.getHostHeaderValidationSettings().setValidHostHeaders("station.example.com");
    web.getHostHeaderValidationSettings().setValidateHostHeader(true);
    try
    {
      assertTrue(rawGet("other.example.com:" + TestStation.port).startsWith("HTTP/1.1 400"));
      assertTrue(rawGet("station.example.com:" + TestStation.port).startsWith("HTTP/1.1 302"));
      assertTrue(rawGet("station.example.com:1").startsWith("HTTP/1.1 400"));
    }
    finally
    {
      web.getHostHeaderValidationSettings().setValidateHostHeader(false);
    }
  }

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  private static String login() throws Exception
  {
    HttpURLConnection c = get("/login", "admin");
    assertTrue(c.getHeaderField("Location").endsWith("/"));
    String cookie = c.getHeaderField("Set-Cookie");
    return cookie.substring(0, cookie.indexOf(';'));
  }

  private static String rawGet(String host) throws Exception
  {
    try (Socket s = new Socket("127.0.0.1", TestStation.port))
    {
      s.getOutputStream().write(("GET /ord/spy:/ HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
      byte[] buf = new byte[64];
      int n = s.getInputStream().read(buf);
      return new String(buf, 0, n, StandardCharsets.US_ASCII);
    }
  }

  /**
   * A px view on a component.
   */
  public static final class PxView extends BAbstractPxView
  {
  }

  /**
   * Calls the view of the ORD after /viewtest/ with an NWebOp made as the request pipeline makes it
   * (behind the licence check of OrdServlet), and tells the session's web environment.
   */
  public static final class ViewServlet extends BWebServlet
  {
    public void service(WebOp op) throws Exception
    {
      op.getResponse().setHeader("X-WebEnv", ((WebEnv)op.getWebEnv()).getId());
      NWebOp view = new NWebOp(BOrd.make(op.getPathInfo().substring(1)), op.getUser(), op.getRequest(), op.getResponse());
      AgentInfo info = (AgentInfo)op.getRequest().getAttribute("niagara.viewInfo");
      BObject v = info.getInstance();
      if (v instanceof BServletView)
        ((BServletView)v).service(view);
      else if (v instanceof BExporter)
        ((BExporter)v).export(view);
      else
        WbServlet.serviceView(info, view);
    }
  }

  private static BWebService web;
}
