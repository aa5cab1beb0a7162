package com.norrifen.common;

public final class R {

    /**
     * Generated resource IDs. The values must match the compiled resources.
     */
    public static final class id {
      public static final int action_ads=0x7f080033;

      public static final int action_rate=0x7f080044;

      public static final int action_share=0x7f080046;
    }

    /**
     * Generated string resource IDs. They must match the compiled resources.
     */
    public static final class string {
      public static final int keyPlayShutter=0x7f1001dd;

      public static final int keyPrefRecordScan=0x7f1001de;

      public static final int shareText=0x7f100259;

      public static final int store_uri_g=0x7f10026b;

      public static final int truncatedDoc=0x7f10026e;
    }

    public static final class styleable {
      /**
       * Attribute IDs for VerticalLabelView. The index constants below point into this array's order.
       */
      public static final int[] VerticalLabelView={ 0x7f0103e7, 0x7f010413, 0x7f010425} /* aapt (v1) requires attr to be resource type 0x01, so attr ids keep their entry numbers under type 0x01 (was 0x03). */;

      public static final int VerticalLabelView_text=0;

      public static final int VerticalLabelView_textColor=1;

      public static final int VerticalLabelView_textSize=2;
    }
}
