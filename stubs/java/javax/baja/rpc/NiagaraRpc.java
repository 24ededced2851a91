// Stand-in for the station framework's class javax.baja.rpc.NiagaraRpc.
package javax.baja.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a static method as callable by remote procedure call. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NiagaraRpc
{
  String permissions() default "";

  Transport[] transports();

  boolean isSecure() default true;
}
