package com.norrifen.ads;

/**
 * Drawable resource IDs for this module; both share the 0x7f07 prefix.
 */
public final class R$drawable {
  public static final int ad_free = 0x7f070056;

  public static final int dart = 0x7f070066;
}
