package javax.baja.web;

/**
 * WebDev tells whether a web development mode (unminified sources) is
 * on, for an id such as "js" or "bajaScript": system property niagara.webdev.ID.
 */
public final class WebDev
{
  public static WebDev get(String id)
  {
    return new WebDev(id);
  }

  private WebDev(String id)
  {
    this.id = id;
  }

  public boolean isEnabled()
  {
    return Boolean.getBoolean("niagara.webdev." + id);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final String id;
}
