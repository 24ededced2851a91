// Stand-in for the station framework's class com.tridium.json.quick.QuickJSONWriter.
package com.tridium.json.quick;

import java.io.Writer;

import com.tridium.json.JSONWriter;

/** Factory for JSON writers over a character stream. */
public final class QuickJSONWriter
{
  public static JSONWriter make(Writer w)
  {
    return new JSONWriter(w);
  }
}
