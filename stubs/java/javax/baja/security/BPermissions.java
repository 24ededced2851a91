// Stand-in for the station framework's class javax.baja.security.BPermissions.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Permissions as letters: r, w, i (operator read, write, invoke) and R, W, I (admin).
 * An admin letter implies its operator letter.
 */
public final class BPermissions
  extends BSimple
{
  public static final BPermissions none = new BPermissions("");
  public static final BPermissions all = new BPermissions("rwiRWI");
  public static final BPermissions DEFAULT = none;

  public static BPermissions make(String letters)
  {
    StringBuilder s = new StringBuilder();
    for (char c : "rwiRWI".toCharArray())
      if (letters.indexOf(c) >= 0 || letters.indexOf(Character.toUpperCase(c)) >= 0 && Character.isLowerCase(c)) s.append(c);
    return new BPermissions(s.toString());
  }

  private BPermissions(String letters) { this.letters = letters; }

  public boolean has(char letter) { return letters.indexOf(letter) >= 0; }

  /**
   * True when every permission of the other is held here.
   */
  public boolean includes(BPermissions other)
  {
    for (char c : other.letters.toCharArray())
      if (!has(c)) return false;
    return true;
  }

  public String encodeToString() { return letters; }

  public BObject decodeFromString(String s) { return make(s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPermissions.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final String letters;
}
