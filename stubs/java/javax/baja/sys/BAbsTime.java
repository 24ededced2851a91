// Stand-in for the station framework's class javax.baja.sys.BAbsTime.
package javax.baja.sys;

public final class BAbsTime
  extends BSimple
{
  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  /**
   * Encodes the instant in UTC, as Instant.toString does, because this stub keeps only the epoch
   * milliseconds and no time zone, unlike the framework's BAbsTime, which carries a time zone of
   * its own.
   */
  public String encodeToString() { return java.time.Instant.ofEpochMilli(millis).toString(); }

  public BObject decodeFromString(String s) { return make(java.time.Instant.parse(s).toEpochMilli()); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final long millis;
}
