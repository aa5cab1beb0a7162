package com.norrifen.androidbase;

/**
 * String resource IDs. Privacy equals the ads module's Privacy, 0x7f100026, so both point at one
 * string.
 */
public final class R$string {
  public static final int AboutTitle = 0x7f100000;

  public static final int Close = 0x7f100004;

  public static final int Copyright = 0x7f100005;

  public static final int Privacy = 0x7f100026;

  public static final int appRater_Negative = 0x7f100058;

  public static final int appRater_Neutral = 0x7f100059;

  public static final int appRater_Positive = 0x7f10005a;

  public static final int appRater_Text = 0x7f10005b;

  public static final int appRater_Title = 0x7f10005c;
}
