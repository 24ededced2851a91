// Stand-in for the station framework's class com.tridium.file.util.PxFileUtil.
package com.tridium.file.util;

import java.io.InputStream;

import javax.baja.file.types.text.BPxFile;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Px file helpers.
 */
public final class PxFileUtil
{
  private PxFileUtil() { }

  /**
   * The "media" attribute of the px file's root element, such as
   * "workbench:WbPxMedia"; "" when it has none or the file cannot be read as XML.
   */
  public static String getMedia(BPxFile file)
  {
    final String[] media = { "" };
    try (InputStream in = file.getInputStream())
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.newSAXParser().parse(in, new DefaultHandler()
      {
        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
        {
          if (attrs.getValue("media") != null) media[0] = attrs.getValue("media");
          throw new SAXException(ROOT_READ);
        }
      });
    }
    catch (SAXException e)
    {
      if (!ROOT_READ.equals(e.getMessage())) return "";
    }
    catch (Exception e)
    {
      return "";
    }
    return media[0];
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private static final String ROOT_READ = "root element read";
}
