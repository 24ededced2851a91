// Stand-in for the station framework's class javax.baja.sys.Context.
package javax.baja.sys;

import javax.baja.user.BUser;

/**
 * Who does a call, in which language, with which facets.
 */
public interface Context
{
  BUser getUser();

  BFacets getFacets();

  Object getFacet(String name);

  String getLanguage();
}
