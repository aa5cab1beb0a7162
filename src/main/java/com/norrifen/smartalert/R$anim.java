package com.norrifen.smartalert;

/**
 * Animation resource ids; each value must match the resources packaged with the app.
 */
public final class R$anim {
  public static final int error_frame_in = 2130771996;

  public static final int error_x_in = 2130771997;

  public static final int modal_in = 2130771999;

  public static final int modal_out = 2130772000;

  public static final int success_bow_roate = 2130772004;

  public static final int success_mask_layout = 2130772005;
}
