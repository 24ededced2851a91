package com.tridium.web;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.tridium.nre.util.Version;

/**
 * RestUtil negotiates the media type of a REST request from its Accept header.
 * A custom JSON media type carries the parameters protocol and version, as in
 * "application/json;protocol=views;version=1".
 */
public final class RestUtil
{
  public RestUtil(HttpServletRequest req, HttpServletResponse resp)
  {
    this.resp = resp;
    String header = req.getHeader("Accept");
    for (String range : (header == null ? "*/*" : header).split(","))
      accepts.add(new Accept(range));
  }

  /**
   * True when the request accepts application/json.
   */
  public boolean acceptJson()
  {
    return getJsonAccept() != null;
  }

  /**
   * The first media range of the Accept header that application/json matches.
   */
  public Accept getJsonAccept()
  {
    for (Accept a : accepts)
      if (a.type.equals("*/*") || a.type.equals("application/*") || a.type.equals("application/json")) return a;
    return null;
  }

  /**
   * Answer with the media type.
   */
  public RestUtil respond(Accept accept, String mediaType)
  {
    resp.setContentType(mediaType + ";charset=UTF-8");
    return this;
  }

  public RestUtil respondNoCache()
  {
    resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    resp.setHeader("Pragma", "no-cache");
    resp.setDateHeader("Expires", 0);
    return this;
  }

  /**
   * One media range of an Accept header, with its parameters.
   */
  public static final class Accept
  {
    Accept(String range)
    {
      String[] parts = range.trim().split("\\s*;\\s*");
      type = parts[0].toLowerCase();
      for (int i = 1; i < parts.length; ++i)
      {
        String[] pair = parts[i].split("=", 2);
        if (pair.length < 2) continue;
        if (pair[0].equals("protocol")) protocol = pair[1];
        else if (pair[0].equals("version")) version = pair[1];
      }
    }

    public boolean isCustomMediaType() { return protocol != null; }

    public String getCustomProtocol() { return protocol; }

    public Version getCustomVersion() { return version == null ? null : new Version(version); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

    private final String type;
    private String protocol;
    private String version;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final HttpServletResponse resp;
  private final List<Accept> accepts = new ArrayList<>();
}
