// Stand-in for the station framework's class javax.baja.rpc.TransportType.
package javax.baja.rpc;

/** The transports an RPC call can arrive on. */
public enum TransportType
{
  box,
  fox,
  web
}
