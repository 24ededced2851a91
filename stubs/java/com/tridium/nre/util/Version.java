// Stand-in for the station framework's class com.tridium.nre.util.Version.
package com.tridium.nre.util;

import java.util.Arrays;

/** A dotted version number such as "4.13.2". */
public final class Version
  implements Comparable<Version>
{
  public Version(String s)
  {
    String[] tokens = s.trim().split("\\.", -1);
    parts = new int[tokens.length];
    for (int i = 0; i < tokens.length; i++)
    {
      parts[i] = Integer.parseInt(tokens[i]);
    }
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof Version && Arrays.equals(parts, ((Version) o).parts);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(parts);
  }

  @Override
  public int compareTo(Version other)
  {
    int n = Math.min(parts.length, other.parts.length);
    for (int i = 0; i < n; i++)
    {
      if (parts[i] != other.parts[i])
      {
        return parts[i] < other.parts[i] ? -1 : 1;
      }
    }
    return Integer.compare(parts.length, other.parts.length);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.length; i++)
    {
      if (i > 0)
      {
        sb.append('.');
      }
      sb.append(parts[i]);
    }
    return sb.toString();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final int[] parts;
}
