// Stand-in for the station framework's class javax.baja.util.LexiconText.
package javax.baja.util;

import javax.baja.sys.Context;

public final class LexiconText
{
  public static LexiconText make(String module, String key) { return new LexiconText(module, key); }

  private LexiconText(String module, String key)
  {
    this.module = module;
    this.key = key;
  }

  public String getText(Context cx) { return LexiconModule.make(module).getText(key, cx); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final String module;
  private final String key;
}
