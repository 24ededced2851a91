// Stand-in for the station framework's class javax.baja.nre.annotations.Facet.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One facet of a declared property. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Facet
{
  String name() default "";

  String value();
}
