/*
 * Keeps the extra certificate alias components of a web service and works out the duplicate and
 * rejected flags shown on each one. getCertAliases walks the children in order, seeded with the
 * parent's main HTTPS alias, and marks every repeat as a duplicate. updateSniStatus then checks
 * each alias against a given keystore and folds both flags into hasWarnings. While running,
 * adding, removing or editing a child reruns the duplicate pass and reports a change on this
 * component's slot to the parent web service.
 */
package com.tridium.web;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.IllegalParentException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BIRestrictedComponent;
import javax.baja.util.LexiconModule;
import javax.baja.web.BWebService;

/**
 * This class holds a collection of x.509 certificates that can be used for additional HTTPS interface.
 */
@NiagaraType
/*
 Flag indicating if any duplicate or rejected cert warnings exist.
 */
@NiagaraProperty(
  name = "hasWarnings",
  type = "boolean",
  defaultValue = "false",
  flags = Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN
)
@NiagaraAction(
  name = "addCert"
)
public class BAdditionalHttpsCerts
  extends BComponent
  implements BIRestrictedComponent
{

  //region Property "hasWarnings"

  public boolean getHasWarnings() { return getBoolean(hasWarnings); }
  public void setHasWarnings(boolean v) { setBoolean(hasWarnings, v, null); }

  /**
   * Slot for the {@code hasWarnings} property.
   * @see #getHasWarnings
   * @see #setHasWarnings
   */
  public static final Property hasWarnings = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, false, null);

  //endregion Property "hasWarnings"

  //region Action "addCert"

  /**
   * Slot for the {@code addCert} action.
   * @see #addCert()
   */
  public static final Action addCert = newAction(0, null);

  /**
   * Invoke the {@code addCert} action.
   * @see #addCert
   */
  public void addCert() { invoke(addCert, null, null); }

  //endregion Action "addCert"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAdditionalHttpsCerts.class);

  //endregion Type

  //region Methods

  public List<String> getCertAliases()
  {
    // Filled in first-seen order: the main HTTPS alias first, then each child alias not already
    // present.
    List<String> certAliases = new ArrayList<>();
    // Casts the parent to a web service, which isParentLegal requires; no other parent type is
    // accepted.
    final String httpsCertAlias = ((BWebService) getParent()).getHttpsCert();

    // An empty main alias is left out, so it can never make a child look duplicated.
    if (!httpsCertAlias.isEmpty()) {
      certAliases.add(httpsCertAlias);
    }

    for (BAdditionalHttpsCert cert : getChildren(BAdditionalHttpsCert.class)) {
      final String alias = cert.getAlias();

      // Only later repeats are flagged; the first occurrence stays clear. Example: main alias "a"
      // and children "b", "a", "b" give [a, b], with the second and third children flagged.
      if (certAliases.contains(alias)) {
        cert.setIsDuplicate(true);
      }
      else {
        cert.setIsDuplicate(false);
        certAliases.add(alias);
      }
    }

    return certAliases;
  }

  public boolean hasNonEmptyAliases()
  {
    // Returns on the first child with a non-empty alias; with no children the result is false.
    for (BAdditionalHttpsCert cert : getChildren(BAdditionalHttpsCert.class)) {
      if (!cert.getAlias().isEmpty()) { return true; }
    }

    return false;
  }

  /**
   * Reads isDuplicate as getCertAliases last left it and does not recompute it. A null keystore
   * acts as an empty alias list, so every non-empty alias is then rejected.
   */
  public void updateSniStatus(KeyStore sniKeyStore)
  {
    List<String> keyStoreAliases = Collections.emptyList();

    if (sniKeyStore != null) {
      try {
        keyStoreAliases = Collections.list(sniKeyStore.aliases());
      } catch (KeyStoreException e) {
        // The stack trace is logged only when FINE is enabled; otherwise only the message is
        // logged.
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.log(
                  Level.WARNING,
                  "Could not determine status of rejected or duplicated SNI aliases (" + e.getLocalizedMessage() + ").",
                  e);
        }
        else {
          LOGGER.warning(
                  "Could not determine status of rejected or duplicated SNI aliases (" + e.getLocalizedMessage() + ").");
        }
        // When keystore aliases cannot be read, rejection is unknown, so the rejected flags are
        // cleared and hasWarnings reflects duplicates only.
        clearRejectedStatus();
        return;
      }
    }

    boolean hasWarning = false;

    for (BAdditionalHttpsCert additionalCert : getChildren(BAdditionalHttpsCert.class)) {
      final String alias = additionalCert.getAlias();
      // Empty aliases are never rejected. Example: keystore {a} and children "a", "c", "" give
      // false, true, false.
      additionalCert.setIsRejected(!alias.isEmpty() && !keyStoreAliases.contains(alias));

      hasWarning |= additionalCert.getIsDuplicate() || additionalCert.getIsRejected();
    }

    setHasWarnings(hasWarning);
  }

  private void clearRejectedStatus()
  {
    boolean hasWarning = false;

    // Same roll-up as updateSniStatus, but duplicates are the only warning source.
    for (BAdditionalHttpsCert additionalCert : getChildren(BAdditionalHttpsCert.class)) {
      additionalCert.setIsRejected(false);

      hasWarning |= additionalCert.getIsDuplicate();
    }

    setHasWarnings(hasWarning);
  }

  @Override
  public boolean isParentLegal(BComponent parent)
  {
    return parent instanceof BWebService;
  }

  @Override
  public boolean isChildLegal(BComponent child)
  {
    return child instanceof BAdditionalHttpsCert;
  }

  @Override
  public void added(Property property, Context context)
  {
    if (!isRunning()) {
      return;
    }

    // A new cert with an empty alias, such as the one doAddCert creates, does not trigger a
    // recompute.
    if (property.getType().is(BAdditionalHttpsCert.TYPE)) {
      final String alias = ((BAdditionalHttpsCert) get(property)).getAlias();

      if (!alias.isEmpty()) {
        getCertAliases();
        getParent().changed(getPropertyInParent(), context);
      }
    }
  }

  @Override
  public void removed(Property property, BValue oldValue, Context context)
  {
    if (!isRunning()) {
      return;
    }

    if (property.getType().is(BAdditionalHttpsCert.TYPE)) {
      // The removed child is read from oldValue, because it is no longer in this component.
      final String alias = ((BAdditionalHttpsCert) oldValue).getAlias();

      if (!alias.isEmpty()) {
        getCertAliases();
        getParent().changed(getPropertyInParent(), context);
      }
    }
  }

  @Override
  public void changed(Property property, Context context)
  {
    if (!isRunning()) {
      return;
    }

    // This is reached when a child forwards an alias change through its own changed callback.
    if (property.getType().is(BAdditionalHttpsCert.TYPE)) {
      getCertAliases();
      getParent().changed(getPropertyInParent(), context);
    }
  }

  @Override
  public final String toString(Context context)
  {
    // Appends the lexicon warning text in parentheses only while hasWarnings is set.
    return super.toString(context) +
           (getHasWarnings() ? " (" + LEXICON.getText("webService.additionalCerts.hasWarnings", context) + ')' : "");
  }

  public BIcon getIcon() { return ICON; }
  private static final BIcon ICON = BIcon.std("objectFolder.png");

  //endregion Methods

  //region BIRestrictedComponent

  public final void checkParentForRestrictedComponent(BComponent parent, Context cx)
  {
    // Rejects any parent whose type is not a web service or a subtype of one.
    if (!parent.getType().is(BWebService.TYPE)) {
      throw new IllegalParentException("baja", "IllegalParentException.parentAndChild", new Object[]{ parent.getType(), getType() });
    }

    BIRestrictedComponent.checkForDuplicates(parent, this, false);
  }

  //endregion BIRestrictedComponent

  //region Action Callbacks

  public void doAddCert()
  {
    // The new entry starts with an empty alias, so it adds no alias and sets no warning until the
    // alias is set.
    add("Cert1?", new BAdditionalHttpsCert());
  }

  //endregion Action Callbacks

  //region Fields

  private static final Logger LOGGER = Logger.getLogger("web");

  private static final LexiconModule LEXICON = LexiconModule.make("web");

  //endregion Fields
}
