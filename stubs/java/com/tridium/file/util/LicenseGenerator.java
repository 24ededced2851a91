// Stand-in for the station framework's class com.tridium.file.util.LicenseGenerator.
package com.tridium.file.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.baja.sys.Sys;

/**
 * Builds the licence pages shown before login from the text files in the folder
 * "licenses" of the station home: the licence agreement from licenses/*.license,
 * the third party licences from licenses/thirdParty/*.txt.
 */
public final class LicenseGenerator
{
  private LicenseGenerator() { }

  public static byte[] makeLicenseAgreement() throws IOException
  {
    return makePage("License Agreement", new File(Sys.getStationHome(), "licenses"), ".license");
  }

  public static byte[] makeThirdPartyLicenses() throws IOException
  {
    return makePage("Third Party Licenses", new File(Sys.getStationHome(), "licenses/thirdParty"), ".txt");
  }

  /**
   * A UTF-8 HTML page with the text of each file of the folder that has the suffix,
   * by file name; throws when there is none.
   */
  private static byte[] makePage(String title, File dir, String suffix) throws IOException
  {
    File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
    if (files == null || files.length == 0) throw new FileNotFoundException("No *" + suffix + " file in " + dir);
    Arrays.sort(files);
    StringBuilder s = new StringBuilder();
    s.append("<!DOCTYPE html>\n<html><head><meta charset='utf-8'><title>").append(title).append("</title></head><body>\n");
    for (File f : files)
    {
      String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
      s.append("<h2>").append(escape(f.getName().substring(0, f.getName().length() - suffix.length()))).append("</h2>\n");
      s.append("<pre>").append(escape(text)).append("</pre>\n");
    }
    s.append("</body></html>\n");
    return s.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
