// Stand-in for the station framework's class javax.baja.naming.OrdQuery.
package javax.baja.naming;

/**
 * One "scheme:body" part of an ORD.
 */
public interface OrdQuery
{
  String getScheme();

  String getBody();
}
