package com.norrifen.ads;

/**
 * Layout IDs, each inflated by the binding class of matching name.
 */
public final class R$layout {
  public static final int free_ad_purchase = 0x7f0b0041;

  public static final int gdpr_consent = 0x7f0b0042;
}
