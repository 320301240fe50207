package com.aspose.barcode;

/**
 * Values 1 to 6 are the only ones setGraphicsUnit accepts. Any other value is ignored.
 */
public class GraphicsUnit {

  /**
   * Specifies that the unit of measure in display units.
   */
  public static final int DISPLAY = 1;
  /**
   * Specifies that the unit of measure in inches.
   */
  public static final int INCH = 2;
  /**
   * Specifies that the unit of measure in millimeter.
   */
  public static final int MILIMETER = 3;
  /**
   * Specifies that the unit of measure in printer's points (1/72 inch).
   */
  public static final int POINT = 4;
  /**
   * Specifies that the unit of measure in document units.
   */
  public static final int DOCUMENT = 5;
  /**
   * Specifies that the unit of measure in pixels.
   */
  public static final int PIXEL = 6;
}
