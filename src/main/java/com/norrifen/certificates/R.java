package com.norrifen.certificates;

public final class R {

    /**
     * Color resource IDs, both in the 0x7f05 range.
     */
    public static final class color {
      public static final int primaryDarkColor = 0x7f050242;

      public static final int secondaryDarkColor = 0x7f050251;
    }

    /**
     * View and menu item IDs share the 0x7f08 range. Every value here is distinct, so one ID
     * identifies exactly one view or menu item.
     */
    public static final class id {
      public static final int action_reload = 0x7f080045;

      public static final int action_sortAscend = 0x7f080047;

      public static final int action_sortCode = 0x7f080048;

      public static final int action_sortDate = 0x7f080049;

      public static final int action_sortDescend = 0x7f08004a;

      public static final int action_sortName = 0x7f08004b;

      public static final int adFrame = 0x7f080053;

      public static final int algorithm = 0x7f080058;

      public static final int authorityCode = 0x7f080065;

      public static final int authorityName = 0x7f080066;

      public static final int certId = 0x7f08008a;

      public static final int certificateDescription = 0x7f08008b;

      public static final int certificates = 0x7f08008c;

      public static final int frameData = 0x7f08010c;

      public static final int progress = 0x7f0801ba;

      public static final int revoked = 0x7f0801cb;

      public static final int validity = 0x7f08025a;

      public static final int viewData = 0x7f08025f;
    }

    /**
     * Layout resource IDs, in the 0x7f0b range shared with other modules' layouts.
     */
    public static final class layout {
      public static final int activity_certificates = 0x7f0b001c;

      public static final int authority_item = 0x7f0b0029;

      public static final int certificate_item = 0x7f0b002b;
    }

    /**
     * Menu resource ID, in the 0x7f0c range.
     */
    public static final class menu {
      public static final int menu_cert = 0x7f0c0002;
    }

    /**
     * Raw resource ID, in the 0x7f0f range used for raw files.
     */
    public static final class raw {
      public static final int cert2ddoc = 0x7f0f0000;
    }

    /**
     * String resource IDs, in the 0x7f10 range shared with other modules.
     */
    public static final class string {
      public static final int digestCurveFormat = 0x7f1001b3;

      public static final int errCertWeb = 0x7f1001c2;

      public static final int validityFormat = 0x7f10029e;
    }
}
