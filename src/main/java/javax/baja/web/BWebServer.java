/*
 * Runs an embedded Jetty server for the web service. start builds one servlet context in which
 * RequestFilter runs before every servlet. The filter rejects a bad Host header and lets /login
 * and the unauthenticated servlet paths through. Any other path needs a session user or valid
 * Basic credentials, and /ord and /views also get an NWebOp that sets target, op and view
 * attributes on the request. HomeServlet handles "/" and passes other first path segments to
 * BWebServlets added through register. SessionListener pairs each HttpSession with a
 * NiagaraWebSession in the SessionManager, and login and getUser rely on that pairing.
 */
package javax.baja.web;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.naming.BOrd;
import javax.baja.security.BPasswordAuthenticator;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.servlets.UnauthenticatedServlet;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.tridium.session.SessionManager;
import com.tridium.web.WebUtil;
import com.tridium.web.servlets.FileServlet;
import com.tridium.web.servlets.LoginFileServlet;
import com.tridium.web.servlets.LogoutServlet;
import com.tridium.web.servlets.NWebOp;
import com.tridium.web.servlets.OrdServlet;
import com.tridium.web.servlets.ViewAllOrdServlet;
import com.tridium.web.session.NiagaraWebSession;
import com.tridium.web.session.WebSessionUtil;

/**
 * BWebServer is the HTTP server of the web service (Jetty): it checks the
 * host header and the login of every request, resolves the ORDs of /ord and
 * /views, and serves the module's servlets and the running BWebServlets.
 */
public final class BWebServer
  extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebServer.class);

  /**
   * Package-private: the owning service creates the server, and the filter reads its host header
   * validation settings.
   */
  BWebServer(BWebService service)
  {
    this.service = service;
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  void start(String host, int port)
    throws Exception
  {
    // Each call builds a new Server; stop acts on the one that start last built, so calling stop
    // before start throws NullPointerException.
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost(host);
    connector.setPort(port);
    server.addConnector(connector);

    // The SESSIONS option gives the context a session handler, which is needed for the
    // SessionListener below.
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.getSessionHandler().addEventListener(new SessionListener());
    // The filter runs only for REQUEST dispatches, so forwards and includes inside the server are
    // not checked a second time.
    context.addFilter(new FilterHolder(new RequestFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
    // addServlet fills the unauthenticated prefix list that the filter reads, so all servlets are
    // added before server.start. Paths that no other mapping takes fall to the "/" servlet, e.g.
    // /alarm/list reaches HomeServlet.
    addServlet(context, new LoginServlet(), "/login");
    addServlet(context, new LogoutServlet(), "/logout");
    addServlet(context, new LoginFileServlet(), "/prelogin/*");
    addServlet(context, new OrdServlet(), "/ord/*");
    addServlet(context, new ViewAllOrdServlet(), "/views/*");
    addServlet(context, new FileServlet(), "/file/*");
    addServlet(context, new HomeServlet(), "/");
    server.setHandler(context);
    server.start();
  }

  void stop()
    throws Exception
  {
    server.stop();
  }

  private void addServlet(ServletContextHandler context, HttpServlet servlet, String pathSpec)
  {
    context.addServlet(new ServletHolder(servlet), pathSpec);
    if (servlet instanceof UnauthenticatedServlet)
      unauthenticated.add(pathSpec.replace("/*", "/"));
  }

////////////////////////////////////////////////////////////////
// Web servlets
////////////////////////////////////////////////////////////////

  public BINiagaraWebServlet[] getServlets()
  {
    // The array is a snapshot; the copy-on-write list lets register and unregister run while
    // requests iterate over it.
    return servlets.toArray(new BINiagaraWebServlet[0]);
  }

  public void register(BWebServlet servlet)
  {
    servlets.add(servlet);
  }

  public void unregister(BWebServlet servlet)
  {
    servlets.remove(servlet);
  }

  private BWebServlet findServlet(String name)
  {
    // The first registered servlet with that exact name wins. The cast holds because register is
    // the only method that adds to the list, and it takes only BWebServlets.
    for (BINiagaraWebServlet s : servlets)
      if (s.getServletName().equals(name)) return (BWebServlet)s;
    return null;
  }

////////////////////////////////////////////////////////////////
// Login
////////////////////////////////////////////////////////////////

  /**
   * The user of the request's HTTP Basic credentials, or null when they are missing or wrong.
   */
  private static BUser checkCredentials(HttpServletRequest req)
  {
    String header = req.getHeader("Authorization");
    if (header == null || !header.startsWith("Basic "))
      return null;
    // substring(6) skips the "Basic " prefix. For example, the Base64 of "admin:pw" decodes back
    // to "admin:pw".
    String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
    // Only the first colon splits the pair, so "admin:pw" gives the user "admin" and the password
    // "pw". A password may contain colons; a user name cannot.
    int colon = pair.indexOf(':');
    if (colon < 0)
      return null;
    BUser user = ((BUserService)Sys.getService(BUserService.TYPE)).getUser(pair.substring(0, colon));
    // An unknown user, or a user whose authenticator is not password-based, counts as a failed
    // login.
    if (user == null || !(user.getAuthenticator() instanceof BPasswordAuthenticator))
      return null;
    return ((BPasswordAuthenticator)user.getAuthenticator()).checkPassword(pair.substring(colon + 1)) ? user : null;
  }

  private static void login(HttpServletRequest req, BUser user)
  {
    NiagaraWebSession session = WebSessionUtil.getSession(req);
    session.setUser(user);
    // Both the session's user and the SessionManager flag are set; NiagaraWebSession.invalidate
    // clears both.
    SessionManager.setAuthenticated(session.getSuperId(), true);
  }

  private static BUser getUser(HttpServletRequest req)
  {
    NiagaraWebSession session = WebSessionUtil.getSessionOrCreateIfAuthenticated(req);
    // Null when there is no session, or when the session has no user yet.
    return session == null ? null : session.getUser();
  }

  /**
   * Every request: the host header must be valid, and every path but /login and the
   * unauthenticated servlets needs a logged-in session (valid Basic credentials log in
   * on the spot). /ord and /views get their target and op.
   */
  private final class RequestFilter
    implements Filter
  {
    public void init(FilterConfig config)
    {
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException
    {
      HttpServletRequest req = (HttpServletRequest)request;
      HttpServletResponse resp = (HttpServletResponse)response;
      // The Host check comes before every path and login check, so a bad Host gets 400 even on
      // /login.
      if (!service.getHostHeaderValidationSettings().isHostHeaderValid(req.getHeader("Host"), req.isSecure()))
      {
        resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return;
      }

      // With the default "/" mapping, Jetty puts the whole path in the servlet path and none in
      // the path info. For /ord/x the two parts are "/ord" and "/x", and either way the joined
      // path is the full request path.
      String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
      for (String prefix : unauthenticated)
      {
        if (path.startsWith(prefix))
        {
          chain.doFilter(req, resp);
          return;
        }
      }
      if (path.equals("/login"))
      {
        chain.doFilter(req, resp);
        return;
      }

      // The session user is tried first; Basic credentials are only a fallback, and a success is
      // stored in the session so that later requests skip the check.
      BUser user = getUser(req);
      if (user == null)
      {
        user = checkCredentials(req);
        if (user == null)
        {
          // /login answers with a 401 Basic challenge, which starts the browser's login.
          resp.sendRedirect("/login");
          return;
        }
        login(req, user);
      }

      if (path.startsWith("/ord/") || path.startsWith("/views/"))
      {
        try
        {
          // The ORD text is the path info without its leading slash, or empty when there is none.
          // If resolution itself throws, NWebOp sets no request attributes, and the servlet still
          // runs.
          new NWebOp(BOrd.make(req.getPathInfo() == null ? "" : req.getPathInfo().substring(1)), user, req, resp);
        }
        catch (Exception e)
        {
          BWebService.log.fine("Cannot resolve " + req.getPathInfo() + ": " + e);
        }
      }
      chain.doFilter(req, resp);
    }
  }

  /**
   * /login asks for HTTP Basic credentials and sends the user home once they are right.
   */
  private static final class LoginServlet
    extends HttpServlet
  {
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws IOException
    {
      BUser user = checkCredentials(req);
      if (user == null)
      {
        // The realm shown in the browser's login dialog is the station name.
        resp.setHeader("WWW-Authenticate", "Basic realm=\"" + Sys.getStation().getStationName() + "\"");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        return;
      }
      login(req, user);
      // "/" then sends the logged-in user on to their home ORD.
      resp.sendRedirect("/");
    }
  }

  /**
   * "/" sends the user to the home ORD; "/name/..." goes to the running web servlet of that name.
   */
  private final class HomeServlet
    extends HttpServlet
  {
    protected void service(HttpServletRequest req, HttpServletResponse resp)
      throws IOException
    {
      String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
      // The filter has already required a user for every path that reaches this servlet.
      BUser user = getUser(req);
      if (path.equals("/"))
      {
        // For example, "station:|slot:/My Folder" becomes "/ord/station:%7Cslot:/My%20Folder",
        // because toUri percent-encodes '|' and space but leaves ':' and '/' as they are.
        resp.sendRedirect(WebUtil.toUri(null, "/ord/", user.getHomeOrd()));
        return;
      }

      // "/alarm/list" gives slash 6, name "alarm" and path info "/list"; "/alarm" gives slash -1,
      // name "alarm" and path info "".
      int slash = path.indexOf('/', 1);
      String name = slash < 0 ? path.substring(1) : path.substring(1, slash);
      BWebServlet servlet = findServlet(name);
      if (servlet == null)
      {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
      final String pathInfo = slash < 0 ? "" : path.substring(slash);
      // The wrapper makes the web servlet see "/name" as its servlet path and the rest of the path
      // as its path info, as if it were mounted there.
      HttpServletRequest wrapped = new HttpServletRequestWrapper(req)
      {
        public String getServletPath() { return "/" + name; }

        public String getPathInfo() { return pathInfo; }
      };
      try
      {
        // The op resolves to the servlet component's own slot, so the target and the user's
        // permissions on it come from that component.
        servlet.service(new NWebOp(BOrd.make("station:|slot:" + servlet.getSlotPath()), user, wrapped, resp));
      }
      catch (Exception e)
      {
        BWebService.log.log(java.util.logging.Level.WARNING, "Web servlet " + name + " failed", e);
        // The full exception goes only to the log. The client gets a plain 500, and none at all if
        // the response is already committed.
        WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e, null);
      }
    }
  }

  /**
   * Attaches a NiagaraWebSession to every new session and registers it with the SessionManager.
   */
  private static final class SessionListener
    implements HttpSessionListener
  {
    public void sessionCreated(HttpSessionEvent event)
    {
      NiagaraWebSession session = new NiagaraWebSession(event.getSession());
      // The session is stored under WEB_SESSION_ATTR and registered under the HttpSession id, the
      // same id that getSuperId returns, so sessionDestroyed's getId lookup matches it.
      event.getSession().setAttribute(WebSessionUtil.WEB_SESSION_ATTR, session);
      SessionManager.register(session.getSuperId(), session);
    }

    public void sessionDestroyed(HttpSessionEvent event)
    {
      SessionManager.unregister(event.getSession().getId());
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BWebService service;
  private final List<BINiagaraWebServlet> servlets = new CopyOnWriteArrayList<>();
  /**
   * Filled only by addServlet during start, before server.start; after that the filter only reads
   * it.
   */
  private final List<String> unauthenticated = new ArrayList<>();
  /**
   * Null until start runs.
   */
  private Server server;
}
