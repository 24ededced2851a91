package com.tridium.web;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SnoopHtmlWriter reads HTML and writes it through unchanged, except the
 * values of the href and src attributes, which it hands to hrefToUri.
 */
public class SnoopHtmlWriter
{
  public SnoopHtmlWriter(Writer out)
  {
    this.out = out;
  }

  /**
   * Read all the HTML of the reader and write it with its links mapped.
   */
  public void pipe(Reader in)
    throws IOException
  {
    StringBuilder html = new StringBuilder();
    char[] buf = new char[4096];
    for (int n; (n = in.read(buf)) > 0; )
      html.append(buf, 0, n);

    Matcher tag = TAG.matcher(html);
    int pos = 0;
    while (tag.find())
    {
      out.append(html, pos, tag.start(2));
      Matcher attr = ATTR.matcher(tag.group(2));
      StringBuffer attrs = new StringBuffer();
      while (attr.find())
      {
        int v = attr.group(1) != null ? 1 : attr.group(2) != null ? 2 : 3;
        String uri = hrefToUri(attr.group(v), Optional.of(tag.group(1).toLowerCase()));
        String text = attr.group().substring(0, attr.start(v) - attr.start()) + uri + attr.group().substring(attr.end(v) - attr.start());
        attr.appendReplacement(attrs, Matcher.quoteReplacement(text));
      }
      attr.appendTail(attrs);
      out.write(attrs.toString());
      pos = tag.end(2);
    }
    out.append(html, pos, html.length());
    out.flush();
  }

  /**
   * Map the value of an href or src attribute of a tag: here, unchanged.
   */
  protected String hrefToUri(String href, Optional<String> tag)
  {
    return href;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Pattern TAG = Pattern.compile("<([a-zA-Z][a-zA-Z0-9]*)([^>]*)>");
  private static final Pattern ATTR = Pattern.compile("\\b(?:href|src)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>\"']+))", Pattern.CASE_INSENSITIVE);

  private final Writer out;
}
