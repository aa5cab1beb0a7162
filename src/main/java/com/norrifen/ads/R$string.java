package com.norrifen.ads;

/**
 * String resource IDs.
 */
public final class R$string {
  public static final int KAdmob = 0x7f100021;

  public static final int MAdmob = 0x7f100022;

  public static final int MFree = 0x7f100023;

  /**
   * Same value as Privacy in the androidbase module, so both name one string.
   */
  public static final int Privacy = 0x7f100026;

  public static final int PrivacyURL = 0x7f100027;

  public static final int RAdmob = 0x7f100028;

  public static final int RFree = 0x7f100029;

  public static final int SAdmob = 0x7f10002c;

  public static final int SFree = 0x7f10002d;

  /**
   * Same value as close in the billing module.
   */
  public static final int close = 0x7f100072;

  public static final int congratulationMessage = 0x7f100074;

  public static final int consentDialogTitle = 0x7f100077;

  public static final int freeAdCancelMsg = 0x7f1001ca;

  public static final int later = 0x7f1001df;

  public static final int purchaseDialogTitle = 0x7f10024f;

  public static final int purchaseTitle = 0x7f100250;
}
