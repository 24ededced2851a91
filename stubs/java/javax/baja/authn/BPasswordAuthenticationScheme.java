// Stand-in for the station framework's class javax.baja.authn.BPasswordAuthenticationScheme.
package javax.baja.authn;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Logging in with a password; holds the rules a password must meet.
 */
public class BPasswordAuthenticationScheme
  extends BAuthenticationScheme
{
  public static final Property minimumLength = newProperty(0, 10, null);
  public static final Property minimumLowerCase = newProperty(0, 1, null);
  public static final Property minimumUpperCase = newProperty(0, 1, null);
  public static final Property minimumDigits = newProperty(0, 1, null);

  public int getMinimumLength() { return getInt(minimumLength); }
  public void setMinimumLength(int v) { setInt(minimumLength, v, null); }

  public int getMinimumLowerCase() { return getInt(minimumLowerCase); }
  public void setMinimumLowerCase(int v) { setInt(minimumLowerCase, v, null); }

  public int getMinimumUpperCase() { return getInt(minimumUpperCase); }
  public void setMinimumUpperCase(int v) { setInt(minimumUpperCase, v, null); }

  public int getMinimumDigits() { return getInt(minimumDigits); }
  public void setMinimumDigits(int v) { setInt(minimumDigits, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPasswordAuthenticationScheme.class);

  /**
   * Throw an exception naming the first rule that the password breaks.
   */
  public void checkPasswordStrength(String password)
    throws Exception
  {
    int lower = 0, upper = 0, digits = 0;
    for (char c : password.toCharArray())
    {
      if (Character.isLowerCase(c)) ++lower;
      else if (Character.isUpperCase(c)) ++upper;
      else if (Character.isDigit(c)) ++digits;
    }
    if (password.length() < getMinimumLength())
      throw new Exception("Password must be at least " + getMinimumLength() + " characters long.");
    if (lower < getMinimumLowerCase())
      throw new Exception("Password must contain at least " + getMinimumLowerCase() + " lower case characters.");
    if (upper < getMinimumUpperCase())
      throw new Exception("Password must contain at least " + getMinimumUpperCase() + " upper case characters.");
    if (digits < getMinimumDigits())
      throw new Exception("Password must contain at least " + getMinimumDigits() + " digits.");
  }
}
