package com.norrifen.certificates;

/**
 * Color resource IDs, both in the 0x7f05 range.
 */
public final class R$color {
  public static final int primaryDarkColor = 0x7f050242;

  public static final int secondaryDarkColor = 0x7f050251;
}
