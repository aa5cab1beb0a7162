package com.norrifen.androidbase;

public final class R$id {
  public static final int copyright = 0x7f0800ad;

  public static final int credits = 0x7f0800b1;
}
