// Stand-in for the station framework's class javax.baja.nre.annotations.AgentOn.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The types an agent applies to and the permissions it needs. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AgentOn
{
  String[] types();

  String requiredPermissions() default "r";
}
