// Stand-in for the station framework's spy pages (javax.baja.spy).
package javax.baja.spy;

import java.lang.management.ManagementFactory;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.file.FilePath;
import javax.baja.naming.UnresolvedException;
import javax.baja.registry.ModuleInfo;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

/**
 * The tree of spy pages: the index "/" and the pages it links to, "sysInfo",
 * "services" and "registry".
 */
final class SpyPages
{
  private SpyPages() { }

  /**
   * The page at a spy path.
   */
  static Spy find(FilePath path)
  {
    Page page = INDEX;
    for (int i = 0; i < path.depth() && page != null; ++i) page = page.child(path.nameAt(i));
    if (page == null) throw new UnresolvedException("No spy page " + path.getBody());
    return page;
  }

  /**
   * A page that may have pages below it.
   */
  private abstract static class Page
    extends Spy
  {
    Page child(String name) { return null; }
  }

  private static void row(SpyWriter out, String name, Object value) throws Exception
  {
    out.w("<tr><td>").text(name).w("</td><td>").text(String.valueOf(value)).w("</td></tr>");
  }

////////////////////////////////////////////////////////////////
// Pages
////////////////////////////////////////////////////////////////

  private static final class Index
    extends Page
  {
    Page child(String name) { return PAGES.get(name); }

    public void write(SpyWriter out) throws Exception
    {
      out.w("<h1>Spy</h1><ul>");
      for (String name : PAGES.keySet()) out.w("<li>").a("/" + name, name).w("</li>");
      out.w("</ul>");
    }
  }

  private static final class SysInfo
    extends Page
  {
    public void write(SpyWriter out) throws Exception
    {
      long s = ManagementFactory.getRuntimeMXBean().getUptime() / 1000;
      BStation station = Sys.getStation();
      out.w("<h1>sysInfo</h1><table>");
      row(out, "java.version", System.getProperty("java.version"));
      row(out, "station", station == null ? "(none)" : station.getStationName());
      row(out, "station home", Sys.getStationHome().getAbsolutePath());
      row(out, "uptime", String.format("%dd %02dh %02dm %02ds", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
      out.w("</table>");
    }
  }

  private static final class Services
    extends Page
  {
    public void write(SpyWriter out) throws Exception
    {
      out.w("<h1>services</h1>");
      if (Sys.getStation() == null)
      {
        out.w("<p>No station is running.</p>");
        return;
      }
      out.w("<table><tr><th>slot path</th><th>type</th></tr>");
      writeServices(out, Sys.getStation());
      out.w("</table>");
    }

    private void writeServices(SpyWriter out, BComponent c) throws Exception
    {
      if (c instanceof BIService) row(out, c.getSlotPath(), c.getType());
      for (BComponent kid : c.getChildren(BComponent.class)) writeServices(out, kid);
    }
  }

  private static final class Registry
    extends Page
  {
    public void write(SpyWriter out) throws Exception
    {
      out.w("<h1>registry</h1><table><tr><th>module</th><th>version</th><th>types</th></tr>");
      for (ModuleInfo m : Sys.getRegistry().getModules())
      {
        out.w("<tr><td>").text(m.getModuleName()).w("</td><td>").text(m.getVendorVersion()).w("</td><td>");
        for (TypeInfo t : m.getTypes()) out.text(t.getTypeName()).w(" ");
        out.w("</td></tr>");
      }
      out.w("</table>");
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Map<String, Page> PAGES = new LinkedHashMap<>();
  static
  {
    // Only these three pages and the index are served in this stub, while the station's own spy
    // tree links to many more pages.
    PAGES.put("sysInfo", new SysInfo());
    PAGES.put("services", new Services());
    PAGES.put("registry", new Registry());
  }

  private static final Page INDEX = new Index();
}
