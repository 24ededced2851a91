// Stand-in for the station framework's class javax.baja.naming.UnresolvedException.
package javax.baja.naming;

public class UnresolvedException
  extends RuntimeException
{
  public UnresolvedException(String msg)
  {
    super(msg);
  }
}
