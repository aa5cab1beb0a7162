package com.norrifen.smartalert;

/**
 * Layout resource id to inflate when building the alert dialog's view.
 */
public final class R$layout {
  public static final int alert_dialog = 2131427368;
}
