// Stand-in for the station framework's class javax.baja.file.BCsvExporter.
package javax.baja.file;

import java.io.PrintWriter;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;

/**
 * Exports a component's properties as CSV lines "name,value".
 */
@NiagaraType(agent = @AgentOn(types = {"baja:Component"}))
public class BCsvExporter
  extends BExporter
{
  /** The text between the name and the value. */
  public static final Property delimiter = newProperty(0, ",", null);
  public String getDelimiter() { return getString(delimiter); }
  public void setDelimiter(String v) { setString(delimiter, v, null); }

  public String getFileMimeType() { return "text/csv"; }

  public String getFileExtension() { return "csv"; }

  public void export(WebOp op) throws Exception
  {
    BComponent target = (BComponent)op.get();
    PrintWriter out = op.getResponse().getWriter();
    for (Property p : target.getProperties())
    {
      BValue v = target.get(p);
      String value = v == null ? "" : v.isSimple() ? v.asSimple().encodeToString() : String.valueOf(v.getType());
      out.print(field(p.getName()) + getDelimiter() + field(value) + "\r\n");
    }
    out.flush();
  }

  /**
   * A field quoted when it holds the delimiter, a quote or a line break.
   */
  private String field(String s)
  {
    boolean quote = !getDelimiter().isEmpty() && s.contains(getDelimiter()) || s.contains("\"") || s.contains("\n") || s.contains("\r");
    return quote ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCsvExporter.class);
}
