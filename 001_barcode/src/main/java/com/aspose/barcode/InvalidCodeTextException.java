package com.aspose.barcode;

/**
 * InvalidCodeTextException thrown when the property of codeText is set to bad value and try to draw the image.
 */
public class InvalidCodeTextException extends BarCodeException
{
  /**
   * This extends BarCodeException, so any handler for BarCodeException also catches invalid code
   * text.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructs a InvalidCodeTextException with the default detail message
   */
  public InvalidCodeTextException()
  {
    // The fixed message is used when no detail is supplied.
    super("Code text is invalid");
  }
  
  /**
   * Constructs a InvalidCodeTextException with the custom detail message
   * @param s detail message explaining errors happened with bad-charactered code text
   */
  public InvalidCodeTextException(String s)
  {
    super(s);
  }
}
