// Stand-in for the station framework's class javax.baja.license.LicenseManager.
package javax.baja.license;

/**
 * The station's licences. This stand-in holds no licence, so it refuses every feature.
 */
public final class LicenseManager
{
  private LicenseManager() { }

  /**
   * The licensed feature of the vendor; throws FeatureNotLicensedException when it is
   * not licensed, which here is always.
   */
  public static Feature getFeature(String vendor, String name)
  {
    throw new FeatureNotLicensedException("Feature not licensed: " + vendor + ":" + name);
  }
}
