// Stand-in for the station framework's class javax.baja.security.BPasswordAuthenticator.
package javax.baja.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.baja.authn.BPasswordAuthenticationScheme;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

import com.tridium.user.BUserPasswordConfiguration;

/**
 * An authenticator that checks a password against the one it holds.
 */
public class BPasswordAuthenticator
  extends BAbstractAuthenticator
  implements BPasswordCache
{
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  public static final Property passwordConfig = newProperty(0, new BUserPasswordConfiguration(), null);

  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }

  public BUserPasswordConfiguration getPasswordConfig() { return (BUserPasswordConfiguration)get(passwordConfig); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPasswordAuthenticator.class);

  /**
   * True when the text is the stored password. No password stored (empty) never matches.
   */
  public boolean checkPassword(String text)
  {
    String stored = getPassword().getValue();
    return text != null && !stored.isEmpty() &&
      MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Check a proposed password of a user against the scheme's strength rules;
   * the exception's message names the rule that failed.
   */
  public static void checkPassword(BUser user, BPasswordAuthenticationScheme scheme,
                                   BUserPasswordConfiguration config, BPassword password, Context cx)
    throws Exception
  {
    scheme.checkPasswordStrength(password.getValue());
  }
}
