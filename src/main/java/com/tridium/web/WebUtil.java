package com.tridium.web;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Context;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utilities for web URIs and responses.
 */
public final class WebUtil
{
  private WebUtil()
  {
  }

  /**
   * The URI of an ORD under a servlet prefix such as "/ord/": the ORD's text
   * with the characters that a URI path can't carry percent-encoded.
   */
  public static String toUri(OrdTarget target, String prefix, BOrd ord)
  {
    StringBuilder uri = new StringBuilder(prefix);
    for (byte b : ord.toString().getBytes(StandardCharsets.UTF_8))
    {
      char c = (char)(b & 0xff);
      if (c > ' ' && c < 127 && URI_UNSAFE.indexOf(c) < 0)
        uri.append(c);
      else
        uri.append('%').append(String.format("%02X", b & 0xff));
    }
    return uri.toString();
  }

  /**
   * The URI of an ORD under the /ord/ servlet of the request's context.
   */
  public static String toUri(OrdTarget target, HttpServletRequest req, BOrd ord)
  {
    return toUri(target, req.getContextPath() + "/ord/", ord);
  }

  /**
   * Answer an error code without the details of the error (they stay in the log).
   */
  public static void sendSafeErrorToUser(HttpServletResponse resp, int code, Throwable e, Context cx)
    throws IOException
  {
    if (!resp.isCommitted())
      resp.sendError(code);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final String URI_UNSAFE = "|?#%\"<>\\^`{}[] ";
}
