// Stand-in for the station framework's class javax.baja.nre.annotations.NiagaraType.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Declares a framework type, optionally as an agent on other types. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NiagaraType
{
  AgentOn agent() default @AgentOn(types = {});
}
