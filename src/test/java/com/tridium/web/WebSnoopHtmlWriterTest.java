/*
 * Tests that WebSnoopHtmlWriter.pipe rewrites the links of an HTML page into station URIs, while
 * leaving page anchors, absolute URLs and some server paths as they are. The pipe helper feeds a
 * string through the writer as if it were the content of file:^html/index.html, so relative links
 * resolve against that folder. The station must be started once before any test, because resolving
 * the ord needs it.
 */
package com.tridium.web;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

public class WebSnoopHtmlWriterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    TestStation.start();
  }

  static String pipe(String html) throws Exception
  {
    // The proxied request answers "" to getContextPath, so rewritten links get no prefix; every
    // other method answers null.
    HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
      new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getContextPath") ? "" : null);
    StringWriter out = new StringWriter();
    WebSnoopHtmlWriter.pipe(BOrd.make("file:^html/index.html").resolve(BLocalHost.INSTANCE, TestStation.context("admin", false)),
      req, new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)), out);
    return out.toString();
  }

  @Test
  public void linksBecomeStationUris() throws Exception
  {
    // Example: "style.css" next to file:^html/index.html becomes /file/html/style.css, and
    // "../doc/x.pdf" becomes /ord/file:%5Edoc/x.pdf, with ^ sent as %5E and | as %7C. The tag and
    // attribute case and the quoting style of the input are kept.
    assertEquals("<p>Hi</p><link rel=\"stylesheet\" href=\"/file/html/style.css\">\n"
      + "<IMG alt='x' SRC='/file/img/a.png'><img src=/module/web/rc/login/logo.png>\n"
      + "<a href=\"/ord/file:%5Edoc/x.pdf\">x</a><a href=\"/ord/module://web/rc/login/login.css\">\n"
      + "<iframe src=\"/ord/file:%5Ehtml/page.html\"><img src=\"/ord/file:%5Ea.png%7Cview:web:FileDownloadView\">",
      pipe("<p>Hi</p><link rel=\"stylesheet\" href=\"style.css\">\n"
      + "<IMG alt='x' SRC='file:^img/a.png'><img src=module://web/rc/login/logo.png>\n"
      + "<a href=\"../doc/x.pdf\">x</a><a href=\"module://web/rc/login/login.css\">\n"
      + "<iframe src=\"page.html\"><img src=\"file:^a.png|view:web:FileDownloadView\">"));
  }

  @Test
  public void pageAnchorsUrlsLoginAndServletsStay() throws Exception
  {
    String html = "<a href=\"#top\"><a href=\"http://x.com/a\"><a href=\"https://x\"><a href=\"ftp://x\"><a href=\"/unknown/x\"><a href=\"mailto:a@b.c\"><a href=\"/login\"><a href=\"/webenv/mobile\"><script src=\"javascript:void(0)\">";
    // Every link in this input must come back byte for byte.
    assertEquals(html, pipe(html));
  }
}
