// Stand-in for the station framework's class javax.baja.license.FeatureNotLicensedException.
package javax.baja.license;

/**
 * Thrown when a feature is asked for that the station is not licensed for.
 */
public class FeatureNotLicensedException
  extends RuntimeException
{
  public FeatureNotLicensedException(String msg)
  {
    super(msg);
  }
}
