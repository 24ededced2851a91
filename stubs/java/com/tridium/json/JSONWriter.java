// Stand-in for the station framework's class com.tridium.json.JSONWriter.
package com.tridium.json;

/** A streaming JSON writer whose chained calls return this type. */
public class JSONWriter
  extends org.json.JSONWriter
{
  public JSONWriter(Appendable w)
  {
    super(w);
  }

  @Override
  public JSONWriter object()
  {
    super.object();
    return this;
  }

  @Override
  public JSONWriter key(String key)
  {
    super.key(key);
    return this;
  }

  @Override
  public JSONWriter array()
  {
    super.array();
    return this;
  }

  @Override
  public JSONWriter endArray()
  {
    super.endArray();
    return this;
  }

  @Override
  public JSONWriter endObject()
  {
    super.endObject();
    return this;
  }

  @Override
  public JSONWriter value(Object value)
  {
    super.value(value);
    return this;
  }

  @Override
  public JSONWriter value(boolean value)
  {
    super.value(value);
    return this;
  }
}
