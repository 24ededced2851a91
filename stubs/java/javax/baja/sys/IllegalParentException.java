// Stand-in for the station framework's class javax.baja.sys.IllegalParentException.
package javax.baja.sys;

import javax.baja.util.LexiconModule;

public class IllegalParentException
  extends RuntimeException
{
  public IllegalParentException(String module, String key, Object[] args)
  {
    super(LexiconModule.make(module).getText(key, null, args));
  }
}
