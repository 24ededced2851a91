// Stand-in for the station framework's class javax.baja.sys.BBlob.
package javax.baja.sys;

import java.util.Base64;

/**
 * Raw bytes.
 */
public final class BBlob
  extends BSimple
{
  public static final BBlob DEFAULT = new BBlob(new byte[0]);

  public static BBlob make(byte[] bytes) { return new BBlob(bytes.clone()); }

  private BBlob(byte[] bytes) { this.bytes = bytes; }

  public String encodeToString() { return Base64.getEncoder().encodeToString(bytes); }

  public BObject decodeFromString(String s) { return new BBlob(Base64.getDecoder().decode(s)); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBlob.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final byte[] bytes;
}
