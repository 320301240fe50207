package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

/**
 * Caption contains a text which can display in above or under of displayed barcode image. 
 * The default text is an empty string. Default TextAlign is Left.
 */
public class Caption
{
  /**
   * Text is never null. setText maps null to "", which draw treats as no caption.
   */
  private String    text = "";

  private Font      font = new Font("Serif", Font.PLAIN, 20);

  private Color     color = Color.BLACK;

  private boolean   visible = true;

  /**
   * Default alignment is left. setTextAlign keeps it when given any unknown value.
   */
  private int       textAlign = BarCodeBuilder.TEXTALIGN_LEFT;

  /**
   * Constructs a default Caption without text.
   */
  public Caption()
  {
  }
  
  /**
   * Constructs a Caption with the text string and default font and color.
   * @param text text string used to paint in the image
   */
  public Caption(String text)
  {
    // Setting through setText routes null to "" instead of storing it.
    this();
    setText(text);
  }

  /**
   * Constructs a Caption with the text string, font, and color.
   * @param text text string used to paint in the image
   * @param font a Font used for painting
   * @param color a Color used for painting
   */
  public Caption(String text, Font font, Color color)
  {
    this();
    setText(text);
    // Setters ignore null, so a null font or colour keeps the defaults Serif 20 and black.
    setFont(font);
    setColor(color);
  }

  /**
   * Constructs a Caption with the text string, font, color, and alignment.
   * @param text text string used to paint in the image
   * @param font a Font used for painting
   * @param color a Color used for painting
   * @param textAlign alignment value for caption
   */
  public Caption(String text, Font font, Color color, int textAlign)
  {
    this();
    setText(text);
    setFont(font);
    setColor(color);
    setTextAlign(textAlign);
  }

  /**
   * Constructs a Caption with the text string, font, color, visible, and alignment.
   * @param text text string used to paint in the image
   * @param font a Font used for painting
   * @param color a Color used for painting
   * @param visible flag indicating whether this caption is visible
   * @param textAlign alignment value for caption
   */
  public Caption(String text, Font font, Color color, boolean visible,
    int textAlign)
  {
    this();
    setText(text);
    setFont(font);
    setColor(color);
    // Constructors apply values through setters, so all of them get the same null and range
    // checks.
    setVisible(visible);
    setTextAlign(textAlign);
  }

  /**
   * Returns a string which can be rendered above or under of the displayed bar-code image.
   * Return value is not null. 
   */
  public String getText()
  {
    return text;
  }

  /**
   * Assigns a string which can be rendered above or under of the displayed bar-code image.
   * Parameter must not be a null otherwise empty string is assigned. 
   */  
  public void setText(String text)
  {
    if (text != null)
      this.text = text;
    else
      this.text = "";
  }

  /**
   * Returns a Font object which renders the caption's text.
   * Return value is not null. 
   */
  public Font getFont()
  {
    return font;
  }

  /**
   * Assigns a Font object which renders the caption's text.
   * Parameter must be a not null. 
   */ 
  public void setFont(Font font)
  {
    // A null font is ignored, so getFont never returns null.
    if (font != null)
      this.font = font;
  }

  /**
   * Returns a Color object which is used to render the text of the caption.
   * Return value is not null. 
   */
  public Color getColor()
  {
    return color;
  }

  /**
   * Assigns a Color object which is used to render the text of the caption.
   * Parameter must be a not null. 
   */
  public void setColor(Color color)
  {
    if (color != null)
      this.color = color;
  }

  /**
   * Indicates whether the caption as visible when an image of the barcode built.
   * The default value is true.
   */
  public boolean getVisible()
  {
    return visible;
  }

  /**
   * Sets a flag indicating whether this caption is visible when an image of the barcode built.
   * The default value is true.
   */
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  /**
   * Indicates where the text of the caption should be aligned.
   */
  public int getTextAlign()
  {
    return textAlign;
  }

  /**
   * Sets a value indicating where the text of the caption should be aligned.
   */  
  public void setTextAlign(int textAlign)
  {
      // Values outside the three TEXTALIGN constants are ignored and the current alignment stays.
      if (textAlign == BarCodeBuilder.TEXTALIGN_CENTER || textAlign == BarCodeBuilder.TEXTALIGN_LEFT 
        || textAlign == BarCodeBuilder.TEXTALIGN_RIGHT)
        this.textAlign = textAlign;
  }
}
