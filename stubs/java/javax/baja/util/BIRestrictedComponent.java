// Stand-in for the station framework's class javax.baja.util.BIRestrictedComponent.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.IllegalParentException;

/**
 * A component that checks the parent it is added to.
 */
public interface BIRestrictedComponent
{
  void checkParentForRestrictedComponent(BComponent parent, Context cx);

  /**
   * Refuse a second child of the child's type (or of a subtype, when subtypes count) under the parent.
   */
  static void checkForDuplicates(BComponent parent, BComponent child, boolean subtypesCount)
  {
    for (BComponent kid : parent.getChildren(BComponent.class))
    {
      if (kid != child && (subtypesCount ? kid.getType().is(child.getType()) : kid.getType() == child.getType()))
        throw new IllegalParentException("baja", "IllegalParentException.duplicate", new Object[]{ child.getType() });
    }
  }
}
