// Stand-in for the station framework's class javax.baja.sys.LocalizableRuntimeException.
package javax.baja.sys;

import javax.baja.util.LexiconModule;

public class LocalizableRuntimeException
  extends RuntimeException
{
  public LocalizableRuntimeException(String module, String key, Object[] args)
  {
    super(LexiconModule.make(module).getText(key, null, args));
  }
}
