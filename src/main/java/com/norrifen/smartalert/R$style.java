package com.norrifen.smartalert;

/**
 * Style resource id, applied as the theme of the alert dialog.
 */
public final class R$style {
  public static final int ThemeAlertDialog = 2131821179;
}
