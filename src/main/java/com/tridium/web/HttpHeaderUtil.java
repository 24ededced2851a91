package com.tridium.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utilities for HTTP headers.
 */
public final class HttpHeaderUtil
{
  private HttpHeaderUtil()
  {
  }

  /**
   * The Content-Disposition value of a file name (RFC 6266): attachment or inline,
   * a quoted ASCII filename, and a UTF-8 filename* when the name is not plain ASCII.
   */
  public static String getContentDispositionFileName(String fileName, boolean attachment)
  {
    StringBuilder ascii = new StringBuilder();
    boolean plain = true;
    for (char c : fileName.toCharArray())
    {
      boolean ok = c >= ' ' && c < 127 && c != '"' && c != '\\';
      ascii.append(ok ? c : '_');
      plain &= ok;
    }
    String value = (attachment ? "attachment" : "inline") + "; filename=\"" + ascii + "\"";
    if (plain)
      return value;
    try
    {
      return value + "; filename*=UTF-8''" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
