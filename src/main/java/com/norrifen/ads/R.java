package com.norrifen.ads;

public final class R {

    /**
     * Drawable resource IDs for this module; both share the 0x7f07 prefix.
     */
    public static final class drawable {
      public static final int ad_free = 0x7f070056;

      public static final int dart = 0x7f070066;
    }

    /**
     * View IDs looked up by the binding classes. When a bind fails, it names the missing view by the
     * resource name of one of these IDs.
     */
    public static final class id {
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

    /**
     * Layout IDs, each inflated by the binding class of matching name.
     */
    public static final class layout {
      public static final int free_ad_purchase = 0x7f0b0041;

      public static final int gdpr_consent = 0x7f0b0042;
    }

    /**
     * String resource IDs.
     */
    public static final class string {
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
}
