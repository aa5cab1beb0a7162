package com.norrifen.ads;

/**
 * View IDs looked up by the binding classes. When a bind fails, it names the missing view by the
 * resource name of one of these IDs.
 */
public final class R$id {
  public static final int adLayout = 0x7f080054;

  public static final int adView = 0x7f080055;

  public static final int btnBuy = 0x7f080076;

  public static final int btnConsentNo = 0x7f080077;

  public static final int btnConsentYes = 0x7f080078;

  public static final int buy = 0x7f08007c;

  public static final int buyLatter = 0x7f08007d;

  public static final int cancel = 0x7f080081;

  public static final int centerShim = 0x7f080085;

  public static final int congrat = 0x7f0800a3;

  public static final int msg = 0x7f080167;

  public static final int only = 0x7f0801a2;

  public static final int price = 0x7f0801b8;

  public static final int privacy = 0x7f0801b9;
}
