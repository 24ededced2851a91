// Stand-in for the station framework's class com.tridium.nre.util.IPAddressUtil.
package com.tridium.nre.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

/** Host name and IP literal checks, without DNS lookups. */
public final class IPAddressUtil
{
  public static boolean isHostname(String s)
  {
    if (s == null || s.isEmpty() || s.length() > 253 || DIGITS_AND_DOTS.matcher(s).matches())
    {
      return false;
    }
    for (String label : s.split("\\.", -1))
    {
      if (!LABEL.matcher(label).matches())
      {
        return false;
      }
    }
    return true;
  }

  public static boolean isIpv4Address(String s)
  {
    return parseIpv4(s) != null;
  }

  public static boolean isIpv6Address(String s)
  {
    return parseIpv6(s) != null;
  }

  public static InterfaceNetworkSettings[] getLocalHostInterfaces()
  {
    List<InterfaceNetworkSettings> list = new ArrayList<>();
    try
    {
      Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
      if (nics != null)
      {
        for (NetworkInterface nic : Collections.list(nics))
        {
          if (!nic.isUp())
          {
            continue;
          }
          for (InetAddress address : Collections.list(nic.getInetAddresses()))
          {
            list.add(new InterfaceNetworkSettings(address));
          }
        }
      }
    }
    catch (SocketException e)
    {
      return new InterfaceNetworkSettings[0];
    }
    return list.toArray(new InterfaceNetworkSettings[0]);
  }

  public static InetAddress numericStringToInetAddress(String s)
    throws UnknownHostException
  {
    InetAddress address = parseIpv4(s);
    if (address == null)
    {
      address = parseIpv6(s);
    }
    if (address == null)
    {
      throw new UnknownHostException("Not a numeric IP address: " + s);
    }
    return address;
  }

  private static InetAddress parseIpv4(String s)
  {
    if (s == null || !IPV4.matcher(s).matches())
    {
      return null;
    }
    String[] octets = s.split("\\.");
    byte[] bytes = new byte[4];
    for (int i = 0; i < 4; i++)
    {
      int v = Integer.parseInt(octets[i]);
      if (v > 255)
      {
        return null;
      }
      bytes[i] = (byte) v;
    }
    try
    {
      return InetAddress.getByAddress(bytes);
    }
    catch (UnknownHostException e)
    {
      return null;
    }
  }

  private static InetAddress parseIpv6(String s)
  {
    if (s == null)
    {
      return null;
    }
    int zone = s.indexOf('%');
    String text = zone < 0 ? s : s.substring(0, zone);
    // a leading hex digit or ':' makes InetAddress treat the text as a literal, never a DNS name
    if (text.indexOf(':') < 0 || !IPV6_CHARS.matcher(text).matches()
        || (Character.digit(text.charAt(0), 16) < 0 && text.charAt(0) != ':'))
    {
      return null;
    }
    try
    {
      return InetAddress.getByName(text);
    }
    catch (UnknownHostException | IllegalArgumentException e)
    {
      return null;
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");
  private static final Pattern DIGITS_AND_DOTS = Pattern.compile("[0-9.]+");
  private static final Pattern IPV4 = Pattern.compile("[0-9]{1,3}(\\.[0-9]{1,3}){3}");
  private static final Pattern IPV6_CHARS = Pattern.compile("[0-9a-fA-F:.]+");
}
