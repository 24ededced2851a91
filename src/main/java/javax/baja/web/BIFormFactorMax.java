package javax.baja.web;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Marks a JavaScript view that fills the whole page (the largest form factor).
 */
public interface BIFormFactorMax
{
  Type TYPE = Sys.loadType(BIFormFactorMax.class);
}
