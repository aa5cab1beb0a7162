package com.norrifen.certificates;

/**
 * String resource IDs, in the 0x7f10 range shared with other modules.
 */
public final class R$string {
  public static final int digestCurveFormat = 0x7f1001b3;

  public static final int errCertWeb = 0x7f1001c2;

  public static final int validityFormat = 0x7f10029e;
}
