package com.aspose.barcode;

/**
 * BarCodeException thrown if a client application specify an inappropriate arguments and 
 * trying to access an object with different values.
 */
public class BarCodeException extends java.lang.Exception
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructs default BarCodeException with a general detail message 
   */
  public BarCodeException()
  {
    // This default message is used when no detail is given.
    super("a general error has occurred");
  }
  
  /**
   * Constructs a BarCodeException instance with the custom detail message
   * @param s detail message of occurred error
   */
  public BarCodeException(String s)
  {
    super(s);
  }
  
  /**
   * Overrides toString() method of java.lang.Object class to 
   * provide detailed message of occurred error
   */
  public String toString()
  {
    // No space follows the colon, so message "x" gives "An error has occurred:x".
    return new StringBuffer("An error has occurred:").append(getMessage()).toString();
  }
}
