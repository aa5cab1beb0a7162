package com.norrifen.common;

public final class R$styleable {
  /**
   * Attribute IDs for VerticalLabelView. The index constants below point into this array's order.
   */
  public static final int[] VerticalLabelView={ 0x7f0303e7, 0x7f030413, 0x7f030425};

  public static final int VerticalLabelView_text=0;

  public static final int VerticalLabelView_textColor=1;

  public static final int VerticalLabelView_textSize=2;
}
