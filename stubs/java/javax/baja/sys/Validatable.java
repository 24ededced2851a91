// Stand-in for the station framework's class javax.baja.sys.Validatable.
package javax.baja.sys;

/**
 * The values that a set proposes, before they are stored.
 */
public interface Validatable
{
  BValue getProposedValue(Property property);
}
