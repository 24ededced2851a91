package javax.baja.web.js;

import java.util.Optional;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebDev;

/**
 * BJsBuild is a built (minified) set of JavaScript modules, known by its id.
 */
public abstract class BJsBuild
  extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsBuild.class);

  /**
   * The build of the registry with the given id.
   */
  public static Optional<BJsBuild> forId(String id)
  {
    for (TypeInfo t : Sys.getRegistry().getConcreteTypes(TYPE.getTypeInfo()))
    {
      BJsBuild build = (BJsBuild)t.getInstance();
      if (build.getId().equals(id))
        return Optional.of(build);
    }
    return Optional.empty();
  }

  public abstract String getId();

  /**
   * True when the build's web development mode is on: its sources are used unbuilt.
   */
  public boolean isWebDevEnabled()
  {
    return WebDev.get(getId()).isEnabled();
  }
}
