package com.tridium.web.servlets;

import java.io.IOException;
import java.io.OutputStream;

import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BObject;
import javax.baja.user.BUser;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.tridium.web.session.NiagaraWebSession;
import com.tridium.web.session.WebSessionUtil;

/**
 * FileServlet serves the file of the request's niagara.target, or of the
 * station home path after /file/: GET sends it with its mime type, PUT writes
 * the request body into it.
 */
public class FileServlet
  extends HttpServlet
{
  public FileServlet()
  {
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    try
    {
      OrdTarget target = getTarget(req);
      if (!canRead(target))
      {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }
      BObject obj = target.get();
      if (!(obj instanceof BIFile) || ((BIFile)obj).isDirectory())
      {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
      BIFile file = (BIFile)obj;
      byte[] data = file.read();
      resp.setContentType(file.getMimeType());
      resp.setContentLength(data.length);
      resp.getOutputStream().write(data);
    }
    catch (Exception e)
    {
      log("Cannot read " + req.getPathInfo() + ": " + e);
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
  }

  protected void doPut(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    try
    {
      OrdTarget target = getTarget(req);
      if (!canWrite(target) || !(target.get() instanceof BIFile))
      {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }
      try (OutputStream out = ((BIFile)target.get()).getOutputStream())
      {
        BajaFileUtil.pipe(req.getInputStream(), out);
      }
      resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }
    catch (Exception e)
    {
      log("Cannot write " + req.getPathInfo() + ": " + e);
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
  }

  /**
   * The request's niagara.target, else the station home file after /file/ for the session's user.
   */
  private static OrdTarget getTarget(HttpServletRequest req)
    throws Exception
  {
    OrdTarget target = (OrdTarget)req.getAttribute("niagara.target");
    if (target != null)
      return target;
    NiagaraWebSession session = WebSessionUtil.getSession(req, false);
    BUser user = session == null ? null : session.getUser();
    return BOrd.make("file:^" + req.getPathInfo().substring(1)).resolve(BLocalHost.INSTANCE, NWebOp.makeContext(req, user));
  }

  /**
   * True when the target's user may read it (operator read).
   */
  public static boolean canRead(OrdTarget target)
  {
    return target.getPermissionsForTarget().has('r');
  }

  /**
   * True when the target's user may write it (operator write).
   */
  public static boolean canWrite(OrdTarget target)
  {
    return target.getPermissionsForTarget().has('w');
  }
}
