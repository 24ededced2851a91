// Stand-in for the station framework's class com.tridium.crypto.core.cert.TridiumHostnameVerifier.
package com.tridium.crypto.core.cert;

import java.util.Locale;

/** Matches a host name against a certificate name, allowing one leftmost "*" label. */
public final class TridiumHostnameVerifier
{
  public static boolean verifyHostname(String hostname, String pattern)
  {
    if (hostname == null || pattern == null || pattern.isEmpty())
    {
      return false;
    }
    String host = hostname.toLowerCase(Locale.ROOT);
    String pat = pattern.toLowerCase(Locale.ROOT);
    if (pat.startsWith("*."))
    {
      String suffix = pat.substring(1);
      if (!host.endsWith(suffix))
      {
        return false;
      }
      String label = host.substring(0, host.length() - suffix.length());
      return !label.isEmpty() && label.indexOf('.') < 0;
    }
    return host.equals(pat);
  }
}
