/*
 * Rewrites the hrefs of HTML piped through this writer into URIs the web server can serve. The
 * static pipe methods wrap the input in a reader and pass it to the inherited pipe, and hrefToUri
 * overrides the superclass to map each href, with its optional tag name. Anchors, absolute or
 * script/mail links, login/logout and servlet paths pass through unchanged. Other hrefs are
 * resolved to an ord relative to the target's ord, and makeUriForOrd picks a view URI, a direct
 * /file/ or /module path, or a FileDownloadView. The servlet list and the Href2Ord resolver are
 * built lazily and cached per instance.
 */
package com.tridium.web;

import com.tridium.net.BHttpScheme;
import com.tridium.net.BHttpsScheme;
import com.tridium.util.Href2Ord;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Optional;

import javax.baja.file.BFileScheme;
import javax.baja.file.BIFile;
import javax.baja.naming.BModuleScheme;
import javax.baja.naming.BOrd;
import javax.baja.naming.BViewScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BObject;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.web.BINiagaraWebServlet;
import javax.baja.web.BWebServer;
import javax.baja.web.BWebService;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

public class WebSnoopHtmlWriter
  extends SnoopHtmlWriter
{  
  /**
   * Takes the target and request separately, so the static pipe can be used with any OrdTarget and
   * not only a WebOp.
   */
  private WebSnoopHtmlWriter(OrdTarget target, HttpServletRequest req, Writer out)
  {
    super(out);
    this.target = target;
    this.req = req;
  }  
  
  /**
   * The WebOp serves both as the ord target and as the source of the request.
   */
  public WebSnoopHtmlWriter(WebOp op, Writer out)
  {
    super(out);
    this.target = op;
    this.req = op.getRequest();
  }
  
  public static void pipe(WebOp op, InputStream in, Writer out) throws IOException
  {
    pipe(op, op.getRequest(), in, out);
  } 
   
  public static void pipe(OrdTarget target, HttpServletRequest req, InputStream in, Writer out) 
    throws IOException
  {
    // No charset is given, so the bytes are decoded with the platform default charset.
    Reader reader = new InputStreamReader(new BufferedInputStream(in));
    WebSnoopHtmlWriter snoop = new WebSnoopHtmlWriter(target, req, out);
    snoop.pipe(reader);
  }
  
  @Override
  protected String hrefToUri(String href, Optional<String> tag)
  {
    try
    { 
      // ignore hrefs that are sections within the page
      if (href.startsWith("#")) return href;
      
      // ignore hrefs that are complete absolute urls
      if (href.startsWith("http:")) return href;
      if (href.startsWith("https:")) return href;
      if (href.startsWith("ftp:")) return href;

      // ignore hrefs that are not pages, like javascripts
      if (href.startsWith("javascript:")) return href;
      if (href.startsWith("mailto:")) return href;
      // Only exact matches pass here; "/login?x" falls through to the servlet check below.
      if (href.equals("/login") || href.equals("/logout")) return href;
      
      if(isServlet(href))
        return href;
      
      // ask Ord namespace to map between href to Ord
      if (href2Ord == null)
        href2Ord = new Href2Ord(target.getOrd());
      // The Href2Ord is built once from the target's ord, so every relative href in the page
      // resolves against the page being piped.
      return makeUriForOrd(href2Ord.hrefToOrd(href), tag);
    }
    catch(Exception e)
    {
      // Any failure while mapping leaves the original href in the output.
      e.printStackTrace();
      return href;
    }
  }

  private String makeUriForOrd(BOrd ord, Optional<String> tag)
  {
    boolean hasViewQuery = false;
    boolean hasModuleQuery = false;
    boolean hasFileQuery = false;

    String schemeBody = null;

    // check for implied URLs
    for (OrdQuery query : ord.parse())
    {
      // A later module or file query overwrites schemeBody, while an http or https query returns
      // the ord text at once without further rewriting.
      String scheme = query.getScheme();
      if (scheme.equals(BModuleScheme.INSTANCE.getId()))
      {
        hasModuleQuery = true;
        schemeBody = query.getBody();
      }
      else if (scheme.equals(BFileScheme.INSTANCE.getId()))
      {
        hasFileQuery = true;
        schemeBody = query.getBody();
      }
      else if (scheme.equals(BHttpScheme.INSTANCE.getId()) || scheme.equals(BHttpsScheme.INSTANCE.getId()))
      {
        return ord.toString();
      }
      else if (scheme.equals(BViewScheme.INSTANCE.getId()))
      {
        hasViewQuery = true;
      }
    }

    if (hasModuleQuery || hasFileQuery)
    {
      // if it's probably a link (e.g. <a href="file:^Local/SomeFile.pdf>), then try to view the file instead
      // of downloading it
      if (requiresFileViewUri(tag))
      {
        // An "a" tag links to the /ord/ URI, so the file opens in a view instead of being
        // downloaded.
        return WebUtil.toUri(target, "/ord/", ord);
      }
      // if it's probably *not* a link (e.g. <img src="file:^Local/SomeImage.jpg), then must sometimes
      // use the FileDownloadView if not specified
      else if (requiresFileDownloadUri(target, tag) && !hasViewQuery)
      {
        // Example: "file:^Local/SomeImage.jpg" has body "^Local/SomeImage.jpg", giving
        // "/file/Local/SomeImage.jpg".
        if (hasFileQuery && schemeBody.startsWith("^"))
        {
          return "/file/" + schemeBody.substring(1);
        }
        else if (hasModuleQuery)
        {
          return "/module" + schemeBody.substring(1);
        }
        else
        {
          // A file body without a leading "^" cannot become a /file/ path, so the download view is
          // appended and the ord is converted below.
          ord = BOrd.make(ord, "view:web:FileDownloadView");
        }
      }
    }

    // This is also reached by module or file ords that carry an explicit view query, which are
    // left as they are.
    return WebUtil.toUri(target, req, ord);
  }

  private static boolean requiresFileViewUri(Optional<String> tag)
  {
    return tag.isPresent() && fileViewTags.contains(tag.get());
  }

  /**
   * A tag decides on its own; with no tag, only a target file of MIME type text/css counts, so
   * hrefs inside a piped stylesheet become download URIs.
   */
  private static boolean requiresFileDownloadUri(OrdTarget target, Optional<String> tag)
  {
    if (tag.isPresent())
    {
      return fileDownloadTags.contains(tag.get());
    }
    BObject obj = target.get();
    if (obj instanceof BIFile)
    {
      BIFile file = (BIFile) obj;
      return fileDownloadMimeTypes.contains(file.getMimeType());
    }
    else
      return false;
  }

  public boolean isServlet(String href)
  {    
    try
    {
      // If the server is null, servlets stays null and the lookup is tried again on the next call.
      if(servlets == null)
      {
        BWebService web = (BWebService)Sys.getService(BWebService.TYPE);
        BWebServer server = web.getWebServer();
        if(server != null)
          servlets = server.getServlets();
      }
      
      if(servlets != null)
      { 
        for(int i=0; i<servlets.length; ++i)
        {
          String name = "/" + servlets[i].getServletName();
          if( !href.startsWith(name) ) continue;
          
          // if href is exactly matched
          int nameLen = name.length();
          if( href.length() == nameLen ) return true;
          
          // if href obviously has more stuff
          switch (href.charAt(nameLen))
          {
            case ';':
            case '?':
            case '/':
            case '#':
              return true;
            default:
              break;
          }
        }
      }
      return false;
    }
    catch(ServiceNotFoundException e)
    {
      // Without a web service, no href is treated as a servlet path.
      return false;
    }
  }
 
  /**
   * Tags that embed a resource rather than link to it.
   */
  private static final HashSet<String> fileDownloadTags = new HashSet<>();
  static
  {
    fileDownloadTags.add("link");
    fileDownloadTags.add("img");
    fileDownloadTags.add("script");
    fileDownloadTags.add("source");
    fileDownloadTags.add("embed");
    fileDownloadTags.add("object");
  }

  private static final HashSet<String> fileViewTags = new HashSet<>();
  static
  {
    fileViewTags.add("a");
  }

  private static final HashSet<String> fileDownloadMimeTypes = new HashSet<>();
  static
  {
    fileDownloadMimeTypes.add("text/css");
  }

  
  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////
  
  private final OrdTarget target;
  private final HttpServletRequest req;
  private BINiagaraWebServlet[] servlets;
  private Href2Ord href2Ord;

}
