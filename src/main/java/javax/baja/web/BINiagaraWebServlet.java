package javax.baja.web;

/**
 * A servlet of the station, served at /servletName.
 */
public interface BINiagaraWebServlet
{
  String getServletName();
}
