package com.norrifen.certificates;

/**
 * Menu resource ID, in the 0x7f0c range.
 */
public final class R$menu {
  public static final int menu_cert = 0x7f0c0002;
}
