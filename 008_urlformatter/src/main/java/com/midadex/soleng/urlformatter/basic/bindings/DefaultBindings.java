package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * This class is a holder for a default set of {@link BasicQueryBuilder.ParamBinding} instances
 * that a query builder can bind to.
 *
 *
 */
public class DefaultBindings {


  /**
   * Array containing the default set of URL parameter bindings.
   */
  public static final BasicQueryBuilder.ParamBinding[] DEFAULT_BINDINGSS = new BasicQueryBuilder.ParamBinding[]{
    new A(),
    new Af(),
    new An(),
    new Ar(),
    new Au(),
    new D(),
    new Df(),
    new Di(),
    new Dk(),
    new Dn(),
    new Do(),
    new Dp(),
    new Dr(),
    new Drs(),
    new Dx(),
    new N(),
    new Na(),
    new Nao(),
    new Ne(),
    new Nf(),
    new Nk(),
    new Nmpt(),
    new Nmrf(),
    new No(),
    new Np(),
    new Nr(),
    new Nrc(),
    new Nrk(),
    new Nrr(),
    new Nrs(),
    new Nrt(),
    new Ns(),
    new Nso(),
    new Ntk(),
    new Ntpc(),
    new Ntpr(),
    new Ntt(),
    new Ntx(),
    new Nty(),
    new Nu(),
    new R()
  };
}
