package com.norrifen.smartalert;

public final class R$styleable {
  /**
   * Attribute ids; each Rotate3dAnimation_ constant below is an index into this array, so
   * reordering it breaks them.
   */
  public static final int[] Rotate3dAnimation = new int[] { 2130903517, 2130903901, 2130903902, 2130903903, 2130904141 };

  public static final int Rotate3dAnimation_fromDeg = 0;

  public static final int Rotate3dAnimation_rollType = 1;

  public static final int Rotate3dAnimation_rotatePivotX = 2;

  public static final int Rotate3dAnimation_rotatePivotY = 3;

  public static final int Rotate3dAnimation_toDeg = 4;
}
