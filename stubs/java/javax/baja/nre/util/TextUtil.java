// Stand-in for the station framework's class javax.baja.nre.util.TextUtil.
package javax.baja.nre.util;

/** Text helpers. */
public final class TextUtil
{
  public static String replace(String s, String from, String to)
  {
    if (from.isEmpty())
    {
      return s;
    }
    return s.replace(from, to);
  }
}
