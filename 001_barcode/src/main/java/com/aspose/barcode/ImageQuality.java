package com.aspose.barcode;

/**
 * BarCodeBuilder.setImageQuality accepts only these two values.
 */
public class ImageQuality {

  /**
   * No additional antialiasing is applied when rendering.
   */
  public static final int DEFAULT = 0;

  /**
   * Antialiasing is applied when rendering.
   */
  public static final int ANTI_ALIAS = 1;
}
