package com.norrifen.certificates;

/**
 * Raw resource ID, in the 0x7f0f range used for raw files.
 */
public final class R$raw {
  public static final int cert2ddoc = 0x7f0f0000;
}
