// Stand-in for the station framework's class javax.baja.sys.BasicContext.
package javax.baja.sys;

import javax.baja.user.BUser;

public class BasicContext
  implements Context
{
  public BasicContext(BUser user, String language)
  {
    this(user, language, BFacets.NULL);
  }

  public BasicContext(BUser user, String language, BFacets facets)
  {
    this.user = user;
    this.language = language;
    this.facets = facets;
  }

  public BUser getUser() { return user; }

  public BFacets getFacets() { return facets; }

  public Object getFacet(String name) { return facets.get(name); }

  public String getLanguage() { return language; }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BUser user;
  private final String language;
  private final BFacets facets;
}
