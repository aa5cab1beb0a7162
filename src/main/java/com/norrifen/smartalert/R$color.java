package com.norrifen.smartalert;

/**
 * Color resource id, not a color value; resolve it through Resources before drawing.
 */
public final class R$color {
  public static final int smartAlertSuccessColor = 2131034715;
}
