package com.tridium.web.rpc;

import com.tridium.authn.BAuthenticationService;
import com.tridium.json.JSONObject;
import com.tridium.user.BUserPasswordConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.authn.BPasswordAuthenticationScheme;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.security.BAbstractAuthenticator;
import javax.baja.security.BPassword;
import javax.baja.security.BPasswordAuthenticator;
import javax.baja.security.BPasswordCache;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BWebService;
import javax.servlet.ServletException;

/**
 * RPCs for changing and validating user passwords.
 */
@NiagaraType
public class BChangeUserPasswordRpc
  extends BObject
{
  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BChangeUserPasswordRpc.class);

  /**
   * Change the passwords of the specified users in the running station.
   * Note that the passwords passed in this method are base64 encoded.
   * See the documentation of {@link #validatePasswords(List, List, List, Context)}
   * re: base64 decoding passwords
   */
  @NiagaraRpc(isSecure = false, permissions = "unrestricted", transports = { @Transport(type = TransportType.box),  @Transport(type = TransportType.web) })
  public static void changeUserPasswords(List<String> usernames, List<String> passwords, Context cx) throws JSONParseableException
  {
    // Check the transport before touching any input, so an insecure request is refused even when
    // its arguments are malformed.
    securityCheck(cx);
    doChangeUserPasswords(usernames, passwords, cx);
  }

  /**
   * Validate the given passwords for the given users using the given
   * authentication schemes.  If a password fails validation, a descriptive
   * error message is put into the JSON result for that user.
   *
   * The passwords must be base64 encoded; they are decoded before validation.
   * The authentication scheme will be retrieved from the passed
   * in <code>schemes</code> list which provides one scheme per user in order.
   */
  @NiagaraRpc(isSecure = false, permissions = "unrestricted", transports = { @Transport(type = TransportType.box),  @Transport(type = TransportType.web) })
  public static void validatePasswords(List<String> usernames, List<String> passwords, List<String> schemes, Context cx)
    throws JSONParseableException
  {
    securityCheck(cx);
    doValidatePasswords(usernames, passwords, schemes, cx);
  }

  // implementation functions for rpc above
  public static void doChangeUserPasswords(List<String> usernames, List<String> passwords, Context cx)
    throws JSONParseableException
  {
    // Each username is paired with the password at the same index, so both lists must exist and
    // have equal length.
    if (usernames == null || passwords == null)
    {
      throw new JSONParseableException("Usernames and passwords required.");
    }
    
    if (usernames.size() != passwords.size())
    {
      throw new JSONParseableException("Different number of usernames and passwords.");
    }
    
    JSONObject errors = null;
    // Duplicates are rejected before the loop, so such a request changes no password at all.
    String dup = findFirstDuplicate(usernames);
    if (dup != null)
    {
      errors = new JSONObject();
      errors.put(dup, "Duplicate username '" + dup + "'");
      throw new JSONParseableException(errors);
    }

    // Users are handled one at a time and a failure does not stop the loop. Passwords already set
    // stay set, and all per-user errors are thrown together at the end.
    for (int i = 0; i < usernames.size(); ++i)
    {
      String username = usernames.get(i);
      // Decoding sits outside the per-user try. Invalid base64 therefore ends the whole call with
      // an unchecked exception instead of adding an entry to the errors.
      String password = base64Decode(passwords.get(i));
      try
      {
        BUser user;
        BAbstractAuthenticator auth;
        // getUser returns null for an unknown name, which makes the next line throw. Unknown users
        // and denied writes both end up as the same generic message.
        try
        {
          user = getUser(username, cx);
          auth = user.getAuthenticator();
        }
        catch (Exception e)
        {
          // don't return details to client
          throw new Exception("Password reset failed.");
        }

        // Only authenticators that cache a password can have one set here.
        if (!(auth instanceof BPasswordCache))
        {
          throw new Exception("User does not have a password.");
        }
        Property passwordProp = auth.getProperty("password");
        // Both the password slot and the user's authenticator slot must be writable; either flag
        // blocks the change.
        if (Flags.isReadonly(auth, passwordProp) || Flags.isReadonly(user, user.getProperty("authenticator")))
        {
          throw new Exception("User's password is readonly.");
        }
        auth.set(passwordProp, BPassword.make(password), cx);
      }
      catch (Exception e)
      {
        if (errors == null)
        {
          errors = new JSONObject();
        }
        // Errors are keyed by the username exactly as the client sent it.
        errors.put(username, e.getMessage());
      }
    }

    if (errors != null)
    {
      throw new JSONParseableException(errors);
    }

  }

  /**
   * Implementation of {@link #validatePasswords(List, List, List, Context)}.
   * Entries with a null scheme are skipped, and only password authentication
   * schemes are checked.
   * If any of the specified passwords are determined to be invalid, an error
   * will be thrown whose JSON maps each checked username to its error
   * message, or to null if its password was valid.
   */
  public static void doValidatePasswords(List<String> usernames, List<String> passwords,
                                   List<String> schemes, Context cx)
    throws JSONParseableException
  {
    if (usernames == null || schemes == null || passwords == null)
    {
      throw new JSONParseableException("Schemes and passwords required.");
    }

    // All three lists are matched by index.
    if (schemes.size() != passwords.size() || usernames.size() != passwords.size())
    {
      throw new JSONParseableException("Different number of schemes, usernames, and passwords.");
    }

    BAuthenticationService authService = getService(BAuthenticationService.class);

    JSONObject errors = new JSONObject();
    boolean hasError = false; 
    for (int i = 0; i < schemes.size(); i++)
    {
      // Entries with a null scheme are skipped and never appear in the result.
      if (schemes.get(i) != null)
      {
        String schemeName = schemes.get(i);
        String username = usernames.get(i);
        String password = base64Decode(passwords.get(i));
        try
        {
          BAuthenticationScheme scheme = authService.getAuthenticationScheme(schemeName);
          // Schemes that are not password schemes still record the user as valid (null).
          if (scheme instanceof BPasswordAuthenticationScheme)
          {
            BPasswordAuthenticationScheme passScheme = (BPasswordAuthenticationScheme) scheme;

            BUser user = getUser(username, cx);
            BUserPasswordConfiguration configuration = null;
            // An unknown user still has its password checked, with a null user and no password
            // configuration.
            if (user != null)
            {
              BAbstractAuthenticator authenticator = user.getAuthenticator();
              if (authenticator instanceof BPasswordAuthenticator)
              {
                configuration = ((BPasswordAuthenticator) authenticator).getPasswordConfig();
              }
            }

            BPasswordAuthenticator.checkPassword(user, passScheme, configuration, BPassword.make(password), cx);
          }
          errors.put(username, (String) null);
        }
        catch (Exception e)
        {
          hasError = true;
          // String.valueOf turns a null exception message into the text "null", so a failing user
          // never maps to null.
          errors.put(username, String.valueOf(e.getMessage()));
        }
      }
    }
    // Nothing is thrown when every checked password passed. Otherwise the thrown JSON lists the
    // passing users as null alongside the failures.
    if (hasError)
    {
      throw new JSONParseableException(errors);
    }
  }

  public static boolean canChangeInsecurely()
  {
    return !getService(BWebService.class).getRequireHttpsForPasswords();
  }

  /**
   * Check if the context is secure for modifying user passwords. If not secure, throw an error
   */
  private static void securityCheck(Context cx) throws JSONParseableException
  {
    // A context without the isSecure facet counts as insecure.
    if (cx.getFacets().getb("isSecure", false) || canChangeInsecurely())
    {
      return;
    }
    throw new JSONParseableException("HTTPS connection required for setting passwords.");
  }

  /**
   * Get the {@link BUser} with the specified {@link SlotPath#escape(String)
   * escaped} name.  If no user is found, this method returns null.  If the user
   * cannot be written by the specified context, an exception is thrown.
   */
  private static BUser getUser(String username, Context cx) throws ServletException
  {
    try
    { // returning null for no user is OK, but other exceptions should get through
      BUserService userService = getService(BUserService.class);
      // Names arrive slot-path escaped and are unescaped before lookup.
      BUser user = userService.getUser(SlotPath.unescape(username));
      if (user == null)
      {
        return null;
      }
      // The caller needs write access to the authenticator slot, not just read access to the user.
      cx.getUser().checkWrite(user, user.getProperty("authenticator"));
      return user;
    }
    catch (Exception e)
    {
      // don't return details to client
      throw new ServletException("Password reset failed.");
    }
  }

  /**
   * Finds the first duplicate {@link String} in the provided list.
   */
  private static String findFirstDuplicate(List<String> strings)
  {
    // A HashSet also accepts null, so two null usernames are reported as a duplicate.
    Set<String> set = new HashSet<>(strings.size());
    for (String string : strings)
    {
      if (set.contains(string))
      {
        return string;
      }
      set.add(string);
    }
    return null;
  }

  private static String base64Decode(String encoded)
  {
    // Decoded bytes are read as UTF-8, so "aGk=" becomes "hi".
    return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
  }

  private static <T> T getService(Class<T> clazz)
  {
    return (T) Sys.getService(Sys.getType(clazz));
  }

  public static class JSONParseableException extends Exception
  {
    // Wraps the message as a JSON string
    public JSONParseableException(String msg)
    {
      // Wraps the message in quotes and escapes inner quotes, so: say "x" becomes "say \"x\"".
      super('"' + msg.replace("\"", "\\\"") + '"');
    }

    public JSONParseableException(JSONObject errors)
    {
      super(errors.toString());
    }
  }
}
