package com.tridium.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.baja.sys.BComponent;
import javax.baja.sys.IllegalParentException;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AdditionalHttpsCertsTest
{
  static BWebService web;
  static BAdditionalHttpsCerts certs;

  @BeforeClass
  public static void start() throws Exception
  {
    TestStation.start();
    char[] pw = "pw".toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(null, pw);
    ks.setEntry("good", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")), new KeyStore.PasswordProtection(pw));
    try (FileOutputStream out = new FileOutputStream(new File(Sys.getStationHome(), "keystore.p12")))
    {
      ks.store(out, pw);
    }
    System.setProperty("web.keyStorePassword", "pw");
    web = (BWebService)Sys.getService(BWebService.TYPE);
    certs = web.getAdditionalHttpsCerts();
  }

  @Before
  public void clear()
  {
    web.setHttpsCert("");
    for (BAdditionalHttpsCert c : certs.getChildren(BAdditionalHttpsCert.class))
      certs.remove(c.getName());
  }

  static BAdditionalHttpsCert addCert(String alias)
  {
    certs.addCert();
    BAdditionalHttpsCert[] all = certs.getChildren(BAdditionalHttpsCert.class);
    all[all.length - 1].setAlias(alias);
    return all[all.length - 1];
  }

  @Test
  public void addCertAliasesAreCheckedAgainstTheKeyStore()
  {
    BAdditionalHttpsCert good = addCert("good"), bad = addCert("bad"), again = addCert("bad"), none = addCert("");
    assertEquals("Cert4", none.getName());
    assertEquals("good", good.toString(null));
    assertEquals("bad (rejected)", bad.toString(null));
    assertEquals("bad (duplicated, rejected)", again.toString(null));
    assertEquals("Alias not specified", none.toString(null));
    assertEquals("additionalHttpsCerts (has warnings)", certs.toString(null));
  }

  @Test
  public void httpsCertCountsFirstAndWarningsFollowChanges()
  {
    web.setHttpsCert("good");
    certs.add("Bad", BAdditionalHttpsCert.make("bad"));
    assertTrue(certs.getHasWarnings());
    certs.remove("Bad");
    assertFalse(certs.getHasWarnings());
    certs.add("Dup", BAdditionalHttpsCert.make("good"));
    assertEquals("good (duplicated)", certs.get("Dup").toString(null));
    web.setHttpsCert("");
    assertEquals("good", certs.get("Dup").toString(null));
    assertFalse(certs.getHasWarnings());
  }

  @Test
  public void unreadableKeyStoreRejectsEveryAlias() throws Exception
  {
    System.setProperty("web.keyStorePassword", "wrong");
    try
    {
      BAdditionalHttpsCert good = addCert("good"), none = addCert("");
      assertEquals("good (rejected)", good.toString(null));
      assertFalse(none.getIsRejected());
      certs.updateSniStatus(KeyStore.getInstance("PKCS12"));
      assertEquals("good", good.toString(null));
      assertFalse(certs.getHasWarnings());
    }
    finally
    {
      System.setProperty("web.keyStorePassword", "pw");
    }
  }

  @Test
  public void onlyUnderTheWebServiceAndOnlyOnce()
  {
    BAdditionalHttpsCert c = new BAdditionalHttpsCert();
    BComponent other = new BComponent();
    assertTrue(certs.isParentLegal(web) && certs.isChildLegal(c) && c.isParentLegal(certs));
    assertFalse(certs.isParentLegal(other) || certs.isChildLegal(other) || c.isParentLegal(web) || c.isChildLegal(other));
    assertThrows(IllegalParentException.class, () -> certs.checkParentForRestrictedComponent(other, null));
    assertTrue(assertThrows(IllegalParentException.class, () -> web.add("More", new BAdditionalHttpsCerts())).getMessage().startsWith("Only one"));
  }
}
