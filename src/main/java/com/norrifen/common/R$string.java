package com.norrifen.common;

/**
 * Generated string resource IDs. They must match the compiled resources.
 */
public final class R$string {
  public static final int keyPlayShutter=0x7f1001dd;

  public static final int keyPrefRecordScan=0x7f1001de;

  public static final int shareText=0x7f100259;

  public static final int store_uri_g=0x7f10026b;

  public static final int truncatedDoc=0x7f10026e;
}
