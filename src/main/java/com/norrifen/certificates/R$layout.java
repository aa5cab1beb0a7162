package com.norrifen.certificates;

/**
 * Layout resource IDs, in the 0x7f0b range shared with other modules' layouts.
 */
public final class R$layout {
  public static final int activity_certificates = 0x7f0b001c;

  public static final int authority_item = 0x7f0b0029;

  public static final int certificate_item = 0x7f0b002b;
}
