package com.norrifen.common;

/**
 * Generated resource IDs. The values must match the compiled resources.
 */
public final class R$id {
  public static final int action_ads=0x7f080033;

  public static final int action_rate=0x7f080044;

  public static final int action_share=0x7f080046;
}
