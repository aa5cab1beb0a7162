package com.norrifen.smartalert;

public final class R {

    /**
     * Animation resource ids; each value must match the resources packaged with the app.
     */
    // aapt (v1) requires attr to be resource type 0x01, so the anim ids keep their entry numbers under type 0x03 (was 0x01).
    public static final class anim {
      public static final int error_frame_in = 0x7f03001c;

      public static final int error_x_in = 0x7f03001d;

      public static final int modal_in = 0x7f03001f;

      public static final int modal_out = 0x7f030020;

      public static final int success_bow_rotate = 0x7f030024;

      public static final int success_mask_layout = 0x7f030025;
    }

    /**
     * Color resource id, not a color value; resolve it through Resources before drawing.
     */
    public static final class color {
      public static final int smartAlertSuccessColor = 2131034715;
    }

    /**
     * View resource ids for lookups such as findViewById in the alert dialog layout. Each value must
     * stay in step with the packaged resources, because a stale id finds no view or the wrong one.
     */
    public static final class id {
      public static final int buttons = 2131230843;

      public static final int content_text = 2131230888;

      public static final int content_view = 2131230889;

      public static final int custom_image = 2131230901;

      public static final int dont_ask_again = 2131230937;

      public static final int dont_ask_again_chk = 2131230938;

      public static final int dont_ask_reset_text = 2131230939;

      public static final int error_frame = 2131230963;

      public static final int error_x = 2131230964;

      public static final int mask_left = 2131231045;

      public static final int mask_right = 2131231046;

      public static final int negative_button = 2131231122;

      public static final int neutral_button = 2131231123;

      public static final int positive_button = 2131231157;

      public static final int progressDeterminate = 2131231163;

      public static final int progressDeterminateFrame = 2131231164;

      public static final int progressIndeterminate = 2131231165;

      public static final int progressPerCent = 2131231166;

      public static final int progressStep = 2131231167;

      public static final int progress_dialog = 2131231169;

      public static final int success_circle = 2131231255;

      public static final int success_frame = 2131231256;

      public static final int success_tick = 2131231257;

      public static final int title_text = 2131231300;

      public static final int warning_frame = 2131231335;
    }

    /**
     * Layout resource id to inflate when building the alert dialog's view.
     */
    public static final class layout {
      public static final int alert_dialog = 2131427368;
    }

    /**
     * Style resource id, applied as the theme of the alert dialog.
     */
    public static final class style {
      public static final int ThemeAlertDialog = 2131821179;
    }

    public static final class styleable {
      /**
       * Attribute ids; each Rotate3dAnimation_ constant below is an index into this array, so
       * reordering it breaks them.
       */
      public static final int[] Rotate3dAnimation = new int[] { 0x7f0101dd, 0x7f01035d, 0x7f01035e, 0x7f01035f, 0x7f01044d } /* aapt (v1) requires attr to be resource type 0x01, so attr ids keep their entry numbers under type 0x01 (was 0x03). */;

      public static final int Rotate3dAnimation_fromDeg = 0;

      public static final int Rotate3dAnimation_rollType = 1;

      public static final int Rotate3dAnimation_rotatePivotX = 2;

      public static final int Rotate3dAnimation_rotatePivotY = 3;

      public static final int Rotate3dAnimation_toDeg = 4;
    }
}
