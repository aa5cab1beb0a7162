package com.norrifen.androidbase;

public final class R {

    /**
     * Drawable resource IDs of the base module, in the shared 0x7f07 range.
     */
    public static final class drawable {
      public static final int about = 0x7f070055;

      public static final int rate_me = 0x7f0700bd;
    }

    public static final class id {
      public static final int copyright = 0x7f0800ad;

      public static final int credits = 0x7f0800b1;
    }

    /**
     * Layout resource ID for dialog_about, in the 0x7f0b range of layouts.
     */
    public static final class layout {
      public static final int dialog_about = 0x7f0b003d;
    }

    /**
     * String resource IDs. Privacy equals the ads module's Privacy, 0x7f100026, so both point at one
     * string.
     */
    public static final class string {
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
}
