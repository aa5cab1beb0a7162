package com.norrifen.androidbase;

/**
 * Drawable resource IDs of the base module, in the shared 0x7f07 range.
 */
public final class R$drawable {
  public static final int about = 0x7f070055;

  public static final int rate_me = 0x7f0700bd;
}
