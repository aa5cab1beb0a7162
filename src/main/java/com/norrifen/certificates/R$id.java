package com.norrifen.certificates;

/**
 * View and menu item IDs share the 0x7f08 range. Every value here is distinct, so one ID
 * identifies exactly one view or menu item.
 */
public final class R$id {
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
