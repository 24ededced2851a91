// Stand-in for the station framework's class com.tridium.nre.util.InterfaceNetworkSettings.
package com.tridium.nre.util;

import java.net.InetAddress;

/** One address of a local network interface. */
public class InterfaceNetworkSettings
{
  public InterfaceNetworkSettings(InetAddress address)
  {
    this.address = address;
  }

  public InetAddress getInetAddress()
  {
    return address;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final InetAddress address;
}
