package com.tridium.web;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;

import javax.baja.sys.BString;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.web.BHostnameRedirectSettings;
import javax.baja.web.BWebService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class HostHeaderValidationTest
{
  static BWebService web;
  static BHostHeaderValidationSettings settings;
  static String port;

  @BeforeClass
  public static void start() throws Exception
  {
    TestStation.start();
    port = ":" + TestStation.port;
    web = (BWebService)Sys.getService(BWebService.TYPE);
    settings = web.getHostHeaderValidationSettings();
  }

  @Before
  public void reset()
  {
    settings.setValidHostHeaders("");
    settings.setValidateHostHeader(true);
    web.getHttpPort().setPublicServerPort(0);
    web.getHostnameRedirectSettings().setRedirectToHostname(false);
  }

  static boolean valid(String host, boolean secure)
  {
    return settings.isHostHeaderValid(host, secure);
  }

  @Test
  public void userEditIsValidatedThenUsed()
  {
    LocalizableRuntimeException e = assertThrows(LocalizableRuntimeException.class, () -> settings.set(BHostHeaderValidationSettings.validHostHeaders,
      BString.make("ok.example.com; bad_host, *.x_y"), TestStation.context("admin", true)));
    assertEquals("Invalid host headers: bad_host, *.x_y", e.getMessage());
    assertEquals("", settings.getValidHostHeaders());
    settings.set(BHostHeaderValidationSettings.validHostHeaders, BString.make("st.example.com;*.example.org, 10.1.2.3;fe80::1"), TestStation.context("admin", true));
    for (String ok : new String[] { "st.example.com", "a.example.org", "[fe80::1]", "localhost", "127.0.0.1", "[::1]" })
      assertTrue(ok, valid(ok + port, false));
    assertFalse(valid("evil.com" + port, false));
  }

  @Test
  public void portIsThePublicPortOrTheSchemeDefault()
  {
    settings.setValidHostHeaders("st.example.com");
    assertFalse(valid("st.example.com", false));
    assertFalse(valid("st.example.com:1", false));
    assertTrue(valid("st.example.com", true));
    assertFalse(valid("bad host", false));
    BHostHeaderValidationSettings alone = new BHostHeaderValidationSettings();
    alone.setValidateHostHeader(true);
    assertFalse(alone.isHostHeaderValid("localhost", false));
    web.getHttpPort().setPublicServerPort(80);
    assertTrue(valid("st.example.com", false));
    assertFalse(valid("st.example.com" + port, false));
    settings.setValidateHostHeader(false);
    assertTrue(valid("evil.com:1", false));
  }

  @Test
  public void formatIsAHostOrAddressWithOptionalPort()
  {
    for (String ok : new String[] { "host.example.com:8080", "10.0.0.1", "[fe80::1]:443" })
      assertTrue(ok, settings.isHostHeaderFormatValid(ok));
    for (String bad : new String[] { "bad_host", "a b", "", "-x.com" })
      assertFalse(bad, settings.isHostHeaderFormatValid(bad));
  }

  @Test
  public void autoPopulateFillsOnlyAnEmptyList() throws Exception
  {
    String local = InetAddress.getLocalHost().getHostName();
    BHostnameRedirectSettings redirect = web.getHostnameRedirectSettings();
    redirect.setHostname("redirect.example.com");
    settings.autoPopulateValidHostHeaders();
    assertEquals(local, settings.getValidHostHeaders());
    redirect.setRedirectToHostname(true);
    settings.autoPopulateValidHostHeaders();
    assertEquals(local, settings.getValidHostHeaders());
    settings.setValidHostHeaders("");
    settings.autoPopulateValidHostHeaders();
    assertEquals(new HashSet<>(Arrays.asList(local, "redirect.example.com")), new HashSet<>(Arrays.asList(settings.getValidHostHeaders().split(";"))));
    assertTrue(valid("redirect.example.com" + port, false));
  }
}
