package com.tridium.web;

import javax.servlet.http.Cookie;

/**
 * Utilities for cookies.
 */
public final class CookieUtil
{
  private CookieUtil()
  {
  }

  /**
   * A cookie of the whole site (path /); a max age of 0 deletes it.
   */
  public static Cookie createCookie(String name, String value, int maxAge)
  {
    Cookie cookie = new Cookie(name, value);
    cookie.setPath("/");
    cookie.setMaxAge(maxAge);
    cookie.setHttpOnly(true);
    return cookie;
  }
}
