// Stand-in for the station framework's class com.tridium.json.JSONObject.
package com.tridium.json;

import java.util.Map;

/** A JSON object that keeps keys put with a null value as JSON null. */
public class JSONObject
  extends org.json.JSONObject
{
  public JSONObject()
  {
    super();
  }

  public JSONObject(Map<?, ?> map)
  {
    super(map);
  }

  @Override
  public JSONObject put(String key, Object value)
  {
    super.put(key, value == null ? org.json.JSONObject.NULL : value);
    return this;
  }
}
