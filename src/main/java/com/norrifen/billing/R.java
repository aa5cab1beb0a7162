package com.norrifen.billing;

public final class R {

    /**
     * String IDs for billing error titles and messages.
     */
    public static final class string {
      public static final int ErrorAPurchaseIsGoingOn = 0x7f100007;

      public static final int ErrorAcknowledgeMessage = 0x7f100008;

      public static final int ErrorAlreadyBroughtMessage = 0x7f100009;

      public static final int ErrorBillNotSupportedMessage = 0x7f10000a;

      public static final int ErrorCancelledMessage = 0x7f10000b;

      public static final int ErrorCancelledTitle = 0x7f10000c;

      public static final int ErrorInterruptedMessage = 0x7f100011;

      public static final int ErrorNotAvailableMessage = 0x7f100013;

      public static final int ErrorTitleHoops = 0x7f100014;

      public static final int ErrorTitleSorry = 0x7f100015;

      /**
       * Same value as close in the ads module, 0x7f100072, so both refer to one string.
       */
      public static final int close = 0x7f100072;
    }
}
