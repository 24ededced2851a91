package com.tridium.web;

import java.util.StringJoiner;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconModule;

/**
 * This class holds the non-main x.509 certificate to be used as additional HTTPS listeners.
 */
@NiagaraType
/*
 The alias of the additional certificate to be used as HTTPS listener
 */
@NiagaraProperty(
  name = "alias",
  type = "BString",
  defaultValue = "BString.DEFAULT",
  facets = {
    @Facet(name = "BFacets.SECURITY", value = "true"),
    @Facet(name = "BFacets.FIELD_EDITOR", value = "BString.make(\"workbench:CertificateAliasFE\")"),
    @Facet(name = "BFacets.UX_FIELD_EDITOR", value = "BString.make(\"webEditors:CertificateAliasEditor\")"),
    @Facet("BFacets.make(\"purposeId\", BString.make(\"SERVER_CERT\"))")
  }
)
/*
 Flag that indicates that the alias is duplicated.
 */
@NiagaraProperty(
  name = "isDuplicate",
  type = "boolean",
  defaultValue = "false",
  flags = Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN
)
/*
 Flag that indicates that the alias is rejected, for example,
 the alias does not exist in the keystore.
 */
@NiagaraProperty(
  name = "isRejected",
  type = "boolean",
  defaultValue = "false",
  flags = Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN
)
public class BAdditionalHttpsCert extends BComponent {

  // The alias names an entry in the keystore. An empty alias means no certificate is chosen yet.
  public String getAlias() { return getString(alias); }
  public void setAlias(String v) { setString(alias, v, null); }
  //region Property "alias"

  /**
   * Slot for the {@code alias} property.
   * @see #getAlias
   * @see #setAlias
   */
  public static final Property alias = newProperty(0, BString.DEFAULT,
         BFacets.make(BFacets.make(BFacets.make(BFacets.make("security", true), BFacets.make("fieldEditor", BString.make("workbench:CertificateAliasFE"))), BFacets.make("uxFieldEditor", BString.make("webEditors:CertificateAliasEditor"))), BFacets.make("purposeId", BString.make("SERVER_CERT"))));

  //endregion Property "alias"

  public boolean getIsDuplicate() { return getBoolean(isDuplicate); }
  // Only the parent container sets this flag, when it recomputes aliases. The flag is transient,
  // so it starts false again after a restart until that recomputation runs.
  public void setIsDuplicate(boolean v) { setBoolean(isDuplicate, v, null); }
  //region Property "isDuplicate"

  /**
   * Slot for the {@code isDuplicate} property.
   * @see #getIsDuplicate
   * @see #setIsDuplicate
   */
  public static final Property isDuplicate = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, false, null);

  //endregion Property "isDuplicate"

  public boolean getIsRejected() { return getBoolean(isRejected); }
  // Only the parent container's SNI status update sets this flag. It stays false for an empty
  // alias.
  public void setIsRejected(boolean v) { setBoolean(isRejected, v, null); }
  //region Property "isRejected"

  /**
   * Slot for the {@code isRejected} property.
   * @see #getIsRejected
   * @see #setIsRejected
   */
  public static final Property isRejected = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.HIDDEN, false, null);

  //endregion Property "isRejected"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAdditionalHttpsCert.class);

  //endregion Type

  //region Factories

  public static BAdditionalHttpsCert make(String alias)
  {
    // The new instance is not running yet, so setting the alias here does not notify any parent.
    BAdditionalHttpsCert additionalHttpsCert = new BAdditionalHttpsCert();
    additionalHttpsCert.setAlias(alias);
    return additionalHttpsCert;
  }

  //endregion Factories

  //region Methods

  @Override
  public boolean isParentLegal(BComponent parent)
  {
    // The container is the only legal parent, so changed() can forward to getParent() without a
    // type check.
    return parent instanceof BAdditionalHttpsCerts;
  }

  @Override
  public boolean isChildLegal(BComponent child)
  {
    // This is a leaf component and accepts no children.
    return false;
  }

  @Override
  public void changed(Property property, Context context)
  {
    // Changes made before the component runs, such as while loading, are not forwarded to the
    // parent.
    if (!isRunning()) {
      return;
    }

    // Only alias changes are forwarded. The parent answers by rewriting isDuplicate on every
    // child, so forwarding the flags too would re-enter that recomputation.
    if (alias.equals(property)) {
      getParent().changed(getPropertyInParent(), context);
    }
  }

  @Override
  public final String toString(Context cx)
  {
    // Example: alias "srv" with both flags set renders as "srv (<duplicated text>, <rejected
    // text>)". An empty alias shows only the "not specified" text and no flags.
    if (!getAlias().isEmpty()) {
      StringBuilder builder = new StringBuilder(getAlias());

      if (getIsDuplicate() || getIsRejected()) {
        // The joiner is created only when at least one flag is set, so an empty "()" is never
        // appended.
        final StringJoiner joiner = new StringJoiner(", ", " (", ")");

        if (getIsDuplicate()) {
          joiner.add(LEXICON.getText("webService.additionalCerts.aliasDuplicated", cx));
        }

        if (getIsRejected()) {
          joiner.add(LEXICON.getText("webService.additionalCerts.aliasRejected", cx));
        }

        builder.append(joiner.toString());
      }

      return builder.toString();
    }
    else {
      return LEXICON.getText("webService.additionalCerts.aliasNotSpecified", cx);
    }
  }

  public BIcon getIcon() { return ICON; }
  private static final BIcon ICON = BIcon.std("files/certificate.png");

  //endregion Methods

  //region Fields

  private static final LexiconModule LEXICON = LexiconModule.make("web");

  //endregion Fields
}
