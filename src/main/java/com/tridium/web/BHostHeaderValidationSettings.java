/*
 * Decides whether an HTTP or HTTPS Host header is acceptable when validation is on. The port must
 * equal the web service's public HTTP or HTTPS port. The host must match an entry in a cached set
 * that merges the configured list with local interface addresses and the loopback names. That set
 * is built lazily and rebuilt on start, on station start, and when the configured list changes
 * after the station has started. validateSet checks the syntax of a proposed list.
 * autoPopulateValidHostHeaders fills an empty list from the redirect settings, the TCP/IP platform
 * service and the local host name.
 */
package com.tridium.web;

import com.tridium.crypto.core.cert.TridiumHostnameVerifier;
import com.tridium.nre.util.IPAddressUtil;
import com.tridium.nre.util.InterfaceNetworkSettings;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;
import java.util.logging.Level;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.IPropertyValidator;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.Validatable;
import javax.baja.util.BTypeSpec;
import javax.baja.web.BWebService;

/**
 * Settings for validating the host header of HTTP and HTTPS requests.
 *
 */

@NiagaraType
/*
 Determines whether the host header is validated or just ignored.
 */
@NiagaraProperty(
  name = "validateHostHeader",
  type = "boolean",
  defaultValue = "false",
  facets = @Facet("BFacets.make(BFacets.SECURITY, BBoolean.TRUE)")
)
/*
 Valid values for the host header. Separate multiple values with semicolon.
 */
@NiagaraProperty(
  name = "validHostHeaders",
  type = "String",
  defaultValue = "",
  facets = @Facet("BFacets.make(BFacets.SECURITY, BBoolean.TRUE)")
)
public class BHostHeaderValidationSettings extends BComponent implements IPropertyValidator
{

    //region Properties

  /**
   * Slot for the {@code validateHostHeader} property.
   * Determines whether the host header is validated or just ignored.
   * @see #getValidateHostHeader
   * @see #setValidateHostHeader
   */
  public static final Property validateHostHeader = newProperty(0, false, BFacets.make(BFacets.SECURITY, BBoolean.TRUE));
  public boolean getValidateHostHeader() { return getBoolean(validateHostHeader); }
  public void setValidateHostHeader(boolean v) { setBoolean(validateHostHeader, v, null); }

  /**
   * Slot for the {@code validHostHeaders} property.
   * Valid values for the host header. Separate multiple values with semicolon.
   * @see #getValidHostHeaders
   * @see #setValidHostHeaders
   */
  public static final Property validHostHeaders = newProperty(0, "", BFacets.make(BFacets.SECURITY, BBoolean.TRUE));
  public String getValidHostHeaders() { return getString(validHostHeaders); }

  public void setValidHostHeaders(String v) { setString(validHostHeaders, v, null); }

  //endregion Properties

  //region Type

  @Override
  public Type getType() {return TYPE;}

  public static final Type TYPE = Sys.loadType(BHostHeaderValidationSettings.class);

  //endregion Type

  //region Methods

  @Override
  public boolean isParentLegal(BComponent parent) { return parent instanceof BWebService; }

  @Override
  public void started() throws Exception
  {
    // Before the station has started, the cache is built later, in stationStarted.
    if (Sys.isStationStarted()) {
      initValidHostHeaders();
    }

    super.started();
  }

  @Override
  public void stationStarted() throws Exception
  {
    initValidHostHeaders();
    super.stationStarted();
  }

  @Override
  public void changed(Property property, Context context)
  {
    // Only edits to the host list rebuild the cache; before station start,
    // getMergedValidHostHeaders builds it when first needed.
    if (Sys.isStationStarted() && validHostHeaders.equals(property)) {

      initValidHostHeaders();
    }

    super.changed(property, context);
  }

  public IPropertyValidator getPropertyValidator(Property property, Context context)
  {
    // The same validator is returned for every property, and validateSet always reads the proposed
    // validHostHeaders value.
    return this;
  }

  @Override
  public void validateSet(Validatable validatable, Context context)
  {
    String proposedHostHeaders = ((BString) validatable.getProposedValue(validHostHeaders)).getString();

    StringJoiner invalidHostHeaders = new StringJoiner(", ");
    String[] configuredHostHeaders = proposedHostHeaders.trim().split(SPLIT_REGEX);
    for (String configuredHostname : configuredHostHeaders)
    {
      String hostname = configuredHostname.trim();

      if(hostname.startsWith("*."))
      {
        // For a wildcard entry only the part after the first dot is checked, so "*.example.com" is
        // judged by "example.com".
        if(!IPAddressUtil.isHostname(hostname.substring(hostname.indexOf('.') + 1)))
        {
          invalidHostHeaders.add(hostname);
        }
      }

      else if (!IPAddressUtil.isHostname(hostname) && !IPAddressUtil.isIpv4Address(hostname) && !IPAddressUtil.isIpv6Address(hostname))
      {
        invalidHostHeaders.add(hostname);
      }
    }

    // Every bad entry is collected first, so one exception lists them all.
    if (invalidHostHeaders.length() > 0)
    {
      throw new LocalizableRuntimeException("web", "web.hostHeaderValidation.invalidHostHeader", new Object[]{invalidHostHeaders});
    }
  }

  public boolean isHostHeaderFormatValid(String hostHeader)
  {
    try
    {
      // A host that URI cannot find makes getHost return null; the resulting exception is caught
      // and the result is false.
      URI uri = new URI("http://" + hostHeader);
      String hostname = uri.getHost();

      // getHost keeps IPv6 brackets, so "[::1]:8080" yields "[::1]", which is reduced to "::1"
      // here.
      if (hostname.startsWith("[") && hostname.endsWith("]"))
      {
        // Strip IPv6 address brackets
        hostname = hostname.substring(1, hostname.length() - 1);
      }

      return IPAddressUtil.isHostname(hostname) || IPAddressUtil.isIpv4Address(hostname) || IPAddressUtil.isIpv6Address(hostname);
    }

    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Check if the host header port and hostname match the expected values
   * @param hostHeader the host header present in the request
   * @param isSecure true if this is request for a HTTPS port
   * @return true if host header is valid
   */
  public boolean isHostHeaderValid(String hostHeader, boolean isSecure) throws SecurityException
  {
    // Fast out if validation is disabled
    if (!getValidateHostHeader())
    {
      return true;
    }

    try
    {
      String scheme = isSecure ? "https://" : "http://";
      // The scheme affects only parsing; a header without a port gives getPort() -1, which
      // isHostHeaderPortValid maps to the scheme default.
      URI uri = new URI(scheme + hostHeader);

      // The header must pass both checks; the hostname is checked only after the port matches.
      return isHostHeaderPortValid(uri.getPort(), isSecure) && isHostHeaderHostnameValid(uri.getHost());
    }

    catch (Exception e)
    {
      // Log details only at fine level
      BWebService.log.log(Level.FINE, "Host header could not be validated.", e);
      // Any parse or lookup failure counts as an invalid header.
      return false;
    }
  }

  private boolean isHostHeaderPortValid(int port, boolean isSecure)
  {
    BWebService webService = (BWebService) getParent();

    if (webService == null)
    {
      BWebService.log.fine("Could not find web service to validate host header port");
      // With no parent there is no expected port, so the header is refused.
      return false;
    }

    /*
     * No port in the host header means the default port
     * 80 or 443 for non-secure and secure respectively.
     */
    if (port == -1)
    {
      // A header "device" on HTTPS is treated as port 443, and on HTTP as port 80.
      port = isSecure ? 443 : 80;
    }

    // The public server port is used. Example: with a public HTTPS port of 8443, the header
    // "device" (taken as 443) fails, while "device:8443" passes.
    int expectedPort = isSecure ?
      webService.getHttpsPort().getPublicServerPort() :
      webService.getHttpPort().getPublicServerPort();

    if (expectedPort != port)
    {
      if (BWebService.log.isLoggable(Level.FINE))
      {
        BWebService.log.fine("Expected host header port " + expectedPort + " but found " + port);
      }

      return false;
    }

    return true;
  }

  private boolean isHostHeaderHostnameValid(String hostHeaderHostname)
  {
    // Strips IPv6 brackets so the host compares with bracket-free entries in the merged set.
    if (hostHeaderHostname.startsWith("[") && hostHeaderHostname.endsWith("]"))
    {
      // Remove IPv6 address brackets
      hostHeaderHostname = hostHeaderHostname.substring(1, hostHeaderHostname.length() - 1);
    }

    for (String validHostHeader : getMergedValidHostHeaders())
    {
      // Accepts on the first merged entry that verifyHostname matches against the header host.
      if (TridiumHostnameVerifier.verifyHostname(hostHeaderHostname, validHostHeader))
      {
        return true;
      }
    }

    if (BWebService.log.isLoggable(Level.FINE))
    {
      BWebService.log.fine("Host header does match configured valid host headers: " + hostHeaderHostname);
    }

    return false;
  }

  /**
   * If no valid host headers are configured, populate them from the web redirect settings,
   * the Tcp Ip Platform settings and the local host name.
   */
  public void autoPopulateValidHostHeaders()
  {
    // An existing configured list is never overwritten.
    if (!getValidHostHeaders().isEmpty()) { return; }

    // The HashSet removes names found by more than one source, but the joined string has no set
    // order.
    Set<String> validHostHeaders = new HashSet<>();
    addRedirectHostname(validHostHeaders);
    addTcpIpPlatformServiceHostname(validHostHeaders);
    addInetAddressHostname(validHostHeaders);

    // The set goes through this component's changed callback, which rebuilds the merged cache once
    // the station has started.
    setValidHostHeaders(String.join(";", validHostHeaders));
  }

  private void addRedirectHostname(Set<String> validHostHeaders)
  {
    BWebService webService = (BWebService) getParent();
    // The redirect hostname counts only while redirecting to a hostname is enabled.
    if (webService != null && webService.getHostnameRedirectSettings().getRedirectToHostname())
    {
      final String hostname = webService.getHostnameRedirectSettings().getHostname();

      if (!hostname.isEmpty())
      {
        validHostHeaders.add(hostname);

        if (BWebService.log.isLoggable(Level.FINE))
        {
          BWebService.log.fine("Added " + hostname + " from Web Service redirect settings to valid host headers");
        }
      }
    }
  }

  private void addTcpIpPlatformServiceHostname(Set<String> validHostHeaders)
  {
    try
    {
      // The platform type is resolved at run time from a type spec. A missing type, service or
      // slot throws, and the catch below skips this source.
      final BComponent  tcpIpPlatformService = Sys.getService(BTypeSpec.make("platform", "TcpIpPlatformService").getResolvedType());

      // doCheckPropertiesLoaded is called reflectively, with privileges, before "settings" is
      // read, so the host name is loaded by the time it is used.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Void>()
      {
        @Override
        public Void run() throws Exception
        {
          final Method loadProperties = tcpIpPlatformService.getClass().getMethod("doCheckPropertiesLoaded");
          loadProperties.invoke(tcpIpPlatformService);

          return null;
        }
      });

      final BComponent tcpIpHostSettings = (BComponent) tcpIpPlatformService.get("settings");
      final String hostname = ((BString) tcpIpHostSettings.get("hostName")).getString();

      if (!hostname.isEmpty())
      {
        validHostHeaders.add(hostname);

        if (BWebService.log.isLoggable(Level.FINE))
        {
          BWebService.log.fine("Added " + hostname + " from Tcp Ip Platform Service to valid host headers");
        }
      }
    }

    catch (Exception e)
    {
      // platform service or its host name not available, skip
    }
  }

  private void addInetAddressHostname(Set<String> validHostHeaders)
  {
    try
    {
      final String hostname = InetAddress.getLocalHost().getHostName();

      if (!hostname.isEmpty())
      {
        validHostHeaders.add(hostname);

        if (BWebService.log.isLoggable(Level.FINE))
        {
          BWebService.log.fine("Added " + hostname + " from InetAdrress to valid host headers");
        }
      }
    }

    catch (Exception e)
    {
      // local host name not resolvable, skip
    }
  }

  /**
   * Get a set of all local interface addresses plus the loopback names and addresses.
   */
  private static Set<String> getValidLocalIpAddresses()
  {
    Set<String> validLocalIpAddresses = new HashSet<>();

    InterfaceNetworkSettings[] settings = IPAddressUtil.getLocalHostInterfaces();

    for (InterfaceNetworkSettings setting : settings) {
      // Zone indices are stripped, so an address such as "fe80::1%2" is stored as "fe80::1".
      validLocalIpAddresses.add(trimAddress(setting.getInetAddress().getHostAddress()));
    }

    // Add Loopback interfaces
    validLocalIpAddresses.add(LOCALHOST);
    validLocalIpAddresses.add(LOOPBACK_IPV4);
    validLocalIpAddresses.add(LOOPBACK_IPV6);

    return validLocalIpAddresses;
  }

  /**
   * Trim off IPv6 address zone indices (if present)
   */
  private static String trimAddress(String address)
  {
    int index = address.indexOf("%");
    if (index >= 0)
    {
      return address.substring(0, index);
    }

    return address;
  }
  
  private synchronized Set<String> getMergedValidHostHeaders()
  {
    // Builds the cache when it is first needed; init shares this object's lock, so a reader never
    // sees a half-built set.
    if (mergedValidHostHeaders == null)
    {
      initValidHostHeaders();
    }
    
    return mergedValidHostHeaders;
  }

  private synchronized void initValidHostHeaders()
  {
    // Each rebuild replaces the whole set, so removed entries do not linger.
    mergedValidHostHeaders = new HashSet<>();
    mergedValidHostHeaders.addAll(Arrays.asList(getValidHostHeaders().trim().split(SPLIT_REGEX)));
    mergedValidHostHeaders.addAll(getValidLocalIpAddresses());

    // The joined listing is built only when FINER logging is enabled.
    if (BWebService.log.isLoggable(Level.FINER))
    {
      StringJoiner validHostHeaders = new StringJoiner(", ");
      for (String hostHeader : mergedValidHostHeaders)
      {
        validHostHeaders.add(hostHeader);
      }
      BWebService.log.finer("Found valid host headers: " + validHostHeaders);
    }
  }

  //endregion


  private Set<String> mergedValidHostHeaders = null;

  private static final String SPLIT_REGEX = "\\s*[;,]\\s*";
  private static final String LOCALHOST = "localhost";
  private static final String LOOPBACK_IPV4 = "127.0.0.1";
  private static final String LOOPBACK_IPV6 = "::1";
}
