// Stand-in for the station framework's class com.tridium.util.Href2Ord.
package com.tridium.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;

/**
 * Maps the hrefs of a page to ORDs. An href that is an ORD ("file:..",
 * "module://..", "/ord/<url-encoded ord>" ..) is taken as it is; a relative href
 * ("x.css", "../img/a.png") is resolved against the folder of the page's ORD.
 */
public class Href2Ord
{
  /**
   * @param base the ORD of the page that holds the hrefs.
   */
  public Href2Ord(BOrd base)
  {
    this.base = base;
  }

  public BOrd hrefToOrd(String href) throws URISyntaxException, UnsupportedEncodingException
  {
    if (href.startsWith(ORD_PREFIX))
      return BOrd.make(URLDecoder.decode(href.substring(ORD_PREFIX.length()).replace("+", "%2B"), "UTF-8"));
    Matcher m = SCHEME.matcher(href);
    if (m.find() && BOrdScheme.lookup(m.group(1)) != null) return BOrd.make(href);
    if (href.startsWith("/")) throw new IllegalArgumentException("Not an ORD: " + href);

    // relative: against the folder of the base's last path query
    OrdQuery[] queries = base == null ? new OrdQuery[0] : base.parse();
    int last = queries.length - 1;
    while (last >= 0 && !(queries[last] instanceof FilePath)) --last;
    if (last < 0) throw new IllegalArgumentException("No file path in " + base + " for " + href);
    FilePath page = (FilePath)queries[last];
    URI uri = new URI(href);
    if (uri.isAbsolute() || uri.getRawAuthority() != null) throw new IllegalArgumentException("Not an ORD: " + href);
    FilePath dir = page.depth() == 0 ? page : page.getParent();
    BOrd ord = null;
    for (int i = 0; i < last; ++i) ord = BOrd.make(ord, queries[i].toString());
    return BOrd.make(ord, dir.merge(uri.getPath()).toString());
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final String ORD_PREFIX = "/ord/";
  private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*):");

  private final BOrd base;
}
