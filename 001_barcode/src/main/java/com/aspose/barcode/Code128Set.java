package com.aspose.barcode;

/**
 * BarCodeBuilder.setCode128Set accepts only the values 0 to 3 defined here.
 */
public class Code128Set {

  /**
   * Use subset A of Code128.
   */
  public static final int A = 0;
  /**
   * Use subset B of Code128.
   */
  public static final int B = 1;
  /**
   * Use subset C of Code128.
   */
  public static final int C = 2;
  /**
   * Automatically select best subset of Code128.
   */
  public static final int AUTO = 3;
}
