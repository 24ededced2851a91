// Stand-in for the station framework's class javax.baja.nre.annotations.NiagaraProperty.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Declares a frozen property of a framework type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NiagaraProperties.class)
public @interface NiagaraProperty
{
  String name();

  String type();

  String defaultValue();

  int flags() default 0;

  Facet[] facets() default {};

  boolean override() default false;
}
