// Stand-in for the station framework's class javax.baja.sys.ServiceNotFoundException.
package javax.baja.sys;

public class ServiceNotFoundException
  extends RuntimeException
{
  public ServiceNotFoundException(String type)
  {
    super(type);
  }
}
