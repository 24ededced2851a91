// Stand-in for the station framework's class javax.baja.security.BPasswordCache.
package javax.baja.security;

/**
 * Marks an authenticator that holds a password (in its "password" property).
 */
public interface BPasswordCache
{
}
