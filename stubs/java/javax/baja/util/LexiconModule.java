// Stand-in for the station framework's class javax.baja.util.LexiconModule.
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.Context;

/**
 * The text of a module, read from the resource MODULE.lexicon (properties, UTF-8).
 */
public final class LexiconModule
{
  public static LexiconModule make(String module)
  {
    return MODULES.computeIfAbsent(String.valueOf(module), LexiconModule::new);
  }

  private LexiconModule(String module)
  {
    try (InputStream in = LexiconModule.class.getClassLoader().getResourceAsStream(module + ".lexicon"))
    {
      if (in != null) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read lexicon " + module, e);
    }
  }

  /**
   * The text of a key, its {0}.. filled from the arguments; the key itself when missing.
   */
  public String getText(String key, Context cx, Object... args)
  {
    String text = props.getProperty(key);
    if (text == null) return key;
    return args.length == 0 ? text : MessageFormat.format(text, args);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final Map<String, LexiconModule> MODULES = new ConcurrentHashMap<>();

  private final Properties props = new Properties();
}
