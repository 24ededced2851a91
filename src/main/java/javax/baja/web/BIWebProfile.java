package javax.baja.web;

import javax.baja.sys.Type;

/**
 * BIWebProfile is the type of a web profile.
 */
public interface BIWebProfile
{
  Type getType();
}
