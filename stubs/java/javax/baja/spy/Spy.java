// Stand-in for the station framework's class javax.baja.spy.Spy.
package javax.baja.spy;

/**
 * A diagnostic page of the station.
 */
public abstract class Spy
{
  public abstract void write(SpyWriter out) throws Exception;
}
