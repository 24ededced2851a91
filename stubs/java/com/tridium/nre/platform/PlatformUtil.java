// Stand-in for the station framework's class com.tridium.nre.platform.PlatformUtil.
package com.tridium.nre.platform;

/** Access to facts about the platform the station runs on. */
public final class PlatformUtil
{
  public static PlatformProvider getPlatformProvider()
  {
    return provider;
  }

  public static final class PlatformProvider
  {
    public boolean isEmbedded()
    {
      return Boolean.getBoolean("niagara.embedded");
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final PlatformProvider provider = new PlatformProvider();
}
