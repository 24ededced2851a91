// Stand-in for the station framework's class javax.baja.sys.IPropertyValidator.
package javax.baja.sys;

public interface IPropertyValidator
{
  void validateSet(Validatable validatable, Context context);
}
