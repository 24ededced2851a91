package javax.baja.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.license.Feature;
import javax.baja.license.LicenseManager;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.web.BAdditionalHttpsCerts;
import com.tridium.web.BHostHeaderValidationSettings;

/**
 * BWebService is the station's web service: while it runs, its BWebServer
 * answers HTTP on httpPort.
 */
public class BWebService
  extends BComponent
  implements BIService
{
  /** Slot for the {@code httpPort} property. */
  public static final Property httpPort = newProperty(0, new BServerPort(), null);
  public BServerPort getHttpPort() { return (BServerPort)get(httpPort); }

  /** Slot for the {@code httpsPort} property. */
  public static final Property httpsPort = newProperty(0, makePort(443), null);
  public BServerPort getHttpsPort() { return (BServerPort)get(httpsPort); }

  /** Slot for the {@code httpsCert} property: the alias of the main certificate. */
  public static final Property httpsCert = newProperty(0, "", null);
  public String getHttpsCert() { return getString(httpsCert); }
  public void setHttpsCert(String v) { setString(httpsCert, v, null); }

  /** Slot for the {@code requireHttpsForPasswords} property. */
  public static final Property requireHttpsForPasswords = newProperty(0, true, null);
  public boolean getRequireHttpsForPasswords() { return getBoolean(requireHttpsForPasswords); }
  public void setRequireHttpsForPasswords(boolean v) { setBoolean(requireHttpsForPasswords, v, null); }

  /** Slot for the {@code hostnameRedirectSettings} property. */
  public static final Property hostnameRedirectSettings = newProperty(0, new BHostnameRedirectSettings(), null);
  public BHostnameRedirectSettings getHostnameRedirectSettings() { return (BHostnameRedirectSettings)get(hostnameRedirectSettings); }

  /** Slot for the {@code clientEnvironments} property: a folder of BClientEnvironments. */
  public static final Property clientEnvironments = newProperty(0, new BComponent(), null);
  public BComponent getClientEnvironments() { return (BComponent)get(clientEnvironments); }

  /** Slot for the {@code additionalHttpsCerts} property. */
  public static final Property additionalHttpsCerts = newProperty(0, new BAdditionalHttpsCerts(), null);
  public BAdditionalHttpsCerts getAdditionalHttpsCerts() { return (BAdditionalHttpsCerts)get(additionalHttpsCerts); }

  /** Slot for the {@code hostHeaderValidationSettings} property. */
  public static final Property hostHeaderValidationSettings = newProperty(0, new BHostHeaderValidationSettings(), null);
  public BHostHeaderValidationSettings getHostHeaderValidationSettings() { return (BHostHeaderValidationSettings)get(hostHeaderValidationSettings); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebService.class);

////////////////////////////////////////////////////////////////
// Service
////////////////////////////////////////////////////////////////

  public Type[] getServiceTypes()
  {
    return new Type[] { TYPE };
  }

  /**
   * Start the web server on the http port, at the address of the
   * setting web.host (loopback by default).
   */
  public void serviceStarted()
    throws Exception
  {
    webServer = new BWebServer(this);
    webServer.start(System.getProperty("web.host", "127.0.0.1"), getHttpPort().getPort());
  }

  public void serviceStopped()
    throws Exception
  {
    if (webServer != null)
      webServer.stop();
    webServer = null;
  }

  public BWebServer getWebServer()
  {
    return webServer;
  }

  /**
   * The web feature of the station's licence.
   */
  public Feature getLicenseFeature()
  {
    return LicenseManager.getFeature("tridium", "web");
  }

////////////////////////////////////////////////////////////////
// Certificates
////////////////////////////////////////////////////////////////

  public void changed(Property property, Context cx)
  {
    if (isRunning() && (property == additionalHttpsCerts || property == httpsCert))
    {
      getAdditionalHttpsCerts().getCertAliases();
      getAdditionalHttpsCerts().updateSniStatus(getKeyStore());
    }
  }

  /**
   * The station's key store: the PKCS12 file keystore.p12 in the station home,
   * opened with the setting web.keyStorePassword; null when it cannot be had.
   */
  private static KeyStore getKeyStore()
  {
    File file = new File(Sys.getStationHome(), "keystore.p12");
    String password = System.getProperty("web.keyStorePassword");
    if (!file.exists() || password == null)
      return null;
    try (InputStream in = new FileInputStream(file))
    {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(in, password.toCharArray());
      return keyStore;
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "Cannot open the key store " + file, e);
      return null;
    }
  }

  private static BServerPort makePort(int port)
  {
    BServerPort p = new BServerPort();
    p.setPort(port);
    return p;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public static final Logger log = Logger.getLogger("web");

  private volatile BWebServer webServer;
}
