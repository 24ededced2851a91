// Stand-in for the station framework's class javax.baja.file.FilePath.
package javax.baja.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.baja.naming.OrdQuery;

/**
 * A path query such as "file:^html/index.html". The body starts with a root
 * ("^" the station home, "^^" the protected station home, "//" as in
 * "module://web/rc/x.png", "/" or nothing) followed by names joined by '/';
 * "." and ".." are worked out when the path is made.
 */
public class FilePath
  implements OrdQuery
{
  public FilePath(String body)
  {
    this("file", body);
  }

  public FilePath(String scheme, String body)
  {
    String root = "";
    for (String r : ROOTS)
    {
      if (body.startsWith(r))
      {
        root = r;
        break;
      }
    }
    this.scheme = scheme;
    this.root = root;
    this.names = normalize(new ArrayList<>(), body.substring(root.length()));
  }

  private FilePath(String scheme, String root, List<String> names)
  {
    this.scheme = scheme;
    this.root = root;
    this.names = names;
  }

  public String getScheme() { return scheme; }

  public String getBody() { return root + String.join("/", names); }

  /**
   * "^", "^^", "//", "/" or "" (a relative path).
   */
  public String getRoot() { return root; }

  public int depth() { return names.size(); }

  public String nameAt(int index) { return names.get(index); }

  /**
   * The last name, or "" for the root itself.
   */
  public String getName() { return names.isEmpty() ? "" : names.get(names.size() - 1); }

  /**
   * The path of the folder that holds this one.
   */
  public FilePath getParent()
  {
    if (names.isEmpty()) throw new IllegalStateException("The root has no parent: " + this);
    return new FilePath(scheme, root, normalize(new ArrayList<>(names.subList(0, names.size() - 1)), ""));
  }

  /**
   * This path followed by a relative one, such as "x.txt" or "../img/a.png".
   */
  public FilePath merge(String relative)
  {
    return new FilePath(scheme, root, normalize(new ArrayList<>(names), relative));
  }

  public String toString() { return scheme + ":" + getBody(); }

  private static List<String> normalize(List<String> names, String relative)
  {
    for (String name : relative.split("/"))
    {
      if (name.isEmpty() || name.equals(".")) continue;
      if (name.equals(".."))
      {
        if (names.isEmpty()) throw new IllegalArgumentException("Path goes above its root: " + relative);
        names.remove(names.size() - 1);
      }
      else names.add(name);
    }
    return Collections.unmodifiableList(names);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final String[] ROOTS = { "^^", "^", "//", "/" };

  private final String scheme;
  private final String root;
  private final List<String> names;
}
