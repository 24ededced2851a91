package com.tridium.web.servlets;

import com.tridium.file.util.LicenseGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.FileUtil;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.web.BLoginTemplate;
import javax.baja.web.servlets.UnauthenticatedServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LoginFileServlet. This sends the files that are shown
 * pre-authentication.
 */
public final class LoginFileServlet
  extends UnauthenticatedServlet
{
  /**
   * These names are matched as path segments, for example "/eula".
   */
  public static final String logo = "logo";
  public static final String loginCss = "loginCss";
  public static final String eula = "eula";
  public static final String thirdPartyLicenses = "thirdPartyLicenses";

  /**
   * Path prefix of core resources and the resource folder they are loaded from.
   */
  private static final String corePath = "/core";
  /**
   * A core request is served from this classpath folder using only the last path segment.
   */
  private static final String coreRc = "/com/tridium/jetty/rc";

  @Override
  protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException
  {
    String pathInfo = req.getPathInfo();
    String uri = req.getRequestURI();

    //we want to use uri for caching and pathInfo for lookups

    if (pathInfo == null)
    {
      // A request with no path info gets 404; every other failure below gets 403.
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    try
    {
      // The root check uses the untrimmed path info, before the trim below.
      if (pathInfo.equals("/"))
      {
        resp.sendRedirect("/login");
        return;
      }

      // Only the lookup path is trimmed; the cache key stays the raw request URI.
      pathInfo = pathInfo.trim();
      //cache check
      UnauthenticatedCache.Content content = UnauthenticatedCache.getContent(uri);

      //eula generation special-case
      if (content == null)
      {
        try
        {
          // The license texts are generated on a cache miss and stored under the request URI. Any
          // failure while generating them gives 403.
          if (pathInfo.equals("/" + eula))
          {
            content = UnauthenticatedCache.storeContent(uri, LicenseGenerator.makeLicenseAgreement(), true);
          }
          else if (pathInfo.equals("/" + thirdPartyLicenses))
          {
            content = UnauthenticatedCache.storeContent(uri, LicenseGenerator.makeThirdPartyLicenses(), true);
          }
        }
        catch (Exception e)
        {
          resp.sendError(HttpServletResponse.SC_FORBIDDEN);
          return;
        }
      }

      //handle com.tridium.jetty resources
      if (content == null && pathInfo.startsWith(corePath))
      {
        try
        {
          // handleCoreResource reads the path info from the request again, so it sees the
          // untrimmed value.
          content = handleCoreResource(req, resp);

          //if the above method handled the whole response (i.e. returned null) then bail
          if (content == null)
            return;
        }
        catch (Exception e)
        {
          resp.sendError(HttpServletResponse.SC_FORBIDDEN); //blocked or not found
          return;
        }
      }

      // Anything not yet resolved is mapped through the login template.
      if (content == null)
      {
        //lookup using the servlet path, but cache using the request uri
        BOrd ord = BLoginTemplate.getLoginTemplate().resourceToOrd(pathInfo);

        // The ORD must pass allowOrd before anything is read or cached for it.
        if (!UnauthenticatedCache.allowOrd(ord))
        {
          resp.sendError(HttpServletResponse.SC_FORBIDDEN);
          return;
        }

        content = UnauthenticatedCache.storeContent(uri, ord);
      }

      //file did not resolve and was not handled elsewhere, so it can't be obtained. block
      if (content != null)
        UnauthenticatedCache.send(resp, content);
      else
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
    catch (Exception e)
    {
      // Every unexpected failure is logged and answered with 403, so clients cannot tell blocked
      // paths from errors.
      log(getServletName() + ": " + e.getMessage(), e);

      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
  }

  /**
   * Create a Context for the language tag used for general factory lookups,
   * such as slots and property converters.
   */
  private static Context getContext(HttpServletRequest req)
  {
    // The base context is null; only the locale's language tag is carried, for example "en-US".
    return new BasicContext(null, req.getLocale().toLanguageTag());
  }

  /**
   * Handles the specific case of core resources found under com/tridium/jetty/rc.
   * Returns null when the response has already been handled.
   */
  private UnauthenticatedCache.Content handleCoreResource(final HttpServletRequest req, final HttpServletResponse resp) throws Exception
  {
    String pathInfo = req.getPathInfo();
    String uri = req.getRequestURI();
    InputStream in = null;
    ByteArrayOutputStream out = null;

    try
    {
      //reject directory requests
      if (pathInfo.endsWith("/"))
      {
        // A path ending in "/" is treated as a directory request and refused.
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return null;
      }

      // The segment keeps its leading slash. "/core/x/login.css" gives "/login.css", which loads
      // "/com/tridium/jetty/rc/login.css". Subfolders are ignored.
      String resourceName = pathInfo.substring(pathInfo.lastIndexOf("/"));
      //need to load resource from com.tridium.jetty
      in = this.getClass().getResourceAsStream(coreRc + resourceName);

      // A missing resource gets 403, the same answer as a blocked one.
      if (in == null)
      {
        //resource not found
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return null;
      }

      out = new ByteArrayOutputStream();

      //Determine BIFile type
      TypeInfo type = Sys.getRegistry().getFileTypeForExtension(FileUtil.getExtension(resourceName));
      //set some content type info
      BIFile file = (BIFile) type.getInstance();
      // The same MIME type is set on the response and stored with the cached content.
      resp.setContentType(file.getMimeType());

      //and send
      BajaFileUtil.pipe(in, out);
      return UnauthenticatedCache.storeContent(uri, new UnauthenticatedCache.Content(out.toByteArray(), file.getMimeType()));

    }
    finally
    {
      // The nested finally closes out even when closing in throws.
      try
      {
        if(in != null)
          in.close();
      }
      finally
      {
        if(out != null)
          out.close();
      }
    }
  }
}
