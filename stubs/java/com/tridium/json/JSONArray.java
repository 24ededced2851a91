// Stand-in for the station framework's class com.tridium.json.JSONArray.
package com.tridium.json;

/** A JSON array whose put returns this type. */
public class JSONArray
  extends org.json.JSONArray
{
  public JSONArray()
  {
    super();
  }

  @Override
  public JSONArray put(Object value)
  {
    super.put(value);
    return this;
  }
}
