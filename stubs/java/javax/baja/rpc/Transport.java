// Stand-in for the station framework's class javax.baja.rpc.Transport.
package javax.baja.rpc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One transport an RPC method may be called over. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Transport
{
  TransportType type();
}
