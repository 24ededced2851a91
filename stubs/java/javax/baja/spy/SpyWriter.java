// Stand-in for the station framework's class javax.baja.spy.SpyWriter.
package javax.baja.spy;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.baja.file.FilePath;
import javax.baja.sys.Context;

/**
 * Writes a spy page as HTML.
 */
public class SpyWriter
{
  /**
   * @param out the page's writer.
   * @param path the spy path of the page (not needed by these pages).
   * @param cx the context of the request (not needed by these pages).
   */
  public SpyWriter(Writer out, FilePath path, Context cx)
  {
    this.out = out;
  }

  /**
   * Write raw HTML.
   */
  public SpyWriter w(String html) throws IOException
  {
    out.write(html);
    return this;
  }

  /**
   * Write text, HTML-escaped.
   */
  public SpyWriter text(String text) throws IOException
  {
    return w(escape(text));
  }

  /**
   * Write a link. An href that starts with '/' is a spy path ("/sysInfo") and
   * links to the URI of its "spy:" ORD; any other href is written as it is.
   */
  public SpyWriter a(String href, String text) throws IOException
  {
    String uri = href.startsWith("/") ? "/ord/spy:" + encode(href) : href;
    return w("<a href='" + escape(uri) + "'>" + escape(text) + "</a>");
  }

  public void flush() throws IOException
  {
    out.flush();
  }

  private static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
  }

  /**
   * Percent-encode (UTF-8) what may not stand in a URI path.
   */
  private static String encode(String s)
  {
    StringBuilder b = new StringBuilder();
    for (byte c : s.getBytes(StandardCharsets.UTF_8))
    {
      if (c > 0 && (Character.isLetterOrDigit(c) || "/-._~$".indexOf(c) >= 0)) b.append((char)c);
      else b.append(String.format("%%%02X", c & 0xff));
    }
    return b.toString();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final Writer out;
}
