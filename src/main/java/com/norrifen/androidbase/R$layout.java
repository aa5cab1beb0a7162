package com.norrifen.androidbase;

/**
 * Layout resource ID for dialog_about, in the 0x7f0b range of layouts.
 */
public final class R$layout {
  public static final int dialog_about = 0x7f0b003d;
}
