package com.aspose.barcode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * BarCodeBuilder is a class which facilitates the bar-code generation process. Client applications can generate bar-codes by using a collection of 
 * options. It will take control of the generation of the bar-code graphic representation starting from these options.
 */
public class BarCodeBuilder
{
  private int symbology = Symbology.CODE128;

  private Caption     captionAbove = new Caption("");

  private Caption     captionBelow = new Caption("");

  private Caption     demoCaption  = new Caption("Aspose.Demo");

  private String      codeText     = "12345678";

  private Font        codeTextFont = new Font("Serif", Font.PLAIN, 20);

  private boolean     borderVisible = true;

  private float       borderWidth;

  private boolean     enableChecksum = true;

  private Margins     margins        = new Margins(6f, 6f, 6f, 4f);

  private float       rotationAngle;

  private float       xDimension     = 0.6f;

  private float       barHeight      = 20;

  private int         graphicsUnit   = GRAPHICSUNIT_MILIMETER;

  private Color       foreColor      = Color.BLACK;

  private Color       backColor      = Color.WHITE;

  private Color       codeTextColor  = Color.BLACK;

  private Resolution  resolution     = new Resolution();

  private boolean     codeTextVisible = true;

  private int         imageQuality   = IMAGEQUALITY_DEFAULT;

  private int         codabarStartSymbol = CODABARSYMBOL_A;

  private int         codabarStopSymbol = CODABARSYMBOL_A;

  private int         code128Set = Code128Set.AUTO;
  
  private float       wideNarrowRatio = 3;
  
  private boolean     autoSize = true;
  
  private float       width = 80;
  
  private float       height = 60;
  
  private Color borderColor = Color.gray;

  /**
   * Symbology codes are used as given. setSymbology replaces only zero or negative values.
   */
  public static final int SYMBOLOGY_CODABAR           = 1;
  public static final int SYMBOLOGY_CODE11            = 2;
  public static final int SYMBOLOGY_CODE39EXTENDED    = 16;
  public static final int SYMBOLOGY_CODE39STANDARD    = 0x1000000;
  public static final int SYMBOLOGY_CODE93EXTENDED    = 32;
  public static final int SYMBOLOGY_CODE93STANDARD    = 0x2000000;
  public static final int SYMBOLOGY_EAN13             = 0x80;
  public static final int SYMBOLOGY_EAN8              = 0x100;
  public static final int SYMBOLOGY_INTERLEAVED2OF5   = 0x200;
  public static final int SYMBOLOGY_MSI               = 0x4000000;
  public static final int SYMBOLOGY_STANDARD2OF5      = 0x8000000; 
  public static final int SYMBOLOGY_UPCA              = 0x400000;
  public static final int SYMBOLOGY_UPCE              = 0x800000;
  
  /**
   * Codabar start and stop symbols are stored as character codes, so CODABARSYMBOL_A is 65, the
   * code of 'A'.
   */
  public static final int CODABARSYMBOL_A             = 'A';
  public static final int CODABARSYMBOL_B             = 'B';
  public static final int CODABARSYMBOL_C             = 'C';
  public static final int CODABARSYMBOL_D             = 'D';

  /**
   * These mirror GraphicsUnit so callers need only this class. setGraphicsUnit accepts exactly
   * these six values.
   */
  public static final int GRAPHICSUNIT_DISPLAY    = GraphicsUnit.DISPLAY;
  public static final int GRAPHICSUNIT_DOCUMENT   = GraphicsUnit.DOCUMENT;
  public static final int GRAPHICSUNIT_INCH       = GraphicsUnit.INCH;
  public static final int GRAPHICSUNIT_MILIMETER  = GraphicsUnit.MILIMETER;
  public static final int GRAPHICSUNIT_PIXEL      = GraphicsUnit.PIXEL;
  public static final int GRAPHICSUNIT_POINT      = GraphicsUnit.POINT;
  
  /**
   * Caption.setTextAlign accepts only these three values. The alignment switches in draw have no
   * default branch because of that.
   */
  public static final int TEXTALIGN_CENTER        = 2;
  public static final int TEXTALIGN_LEFT          = 0;
  public static final int TEXTALIGN_RIGHT         = 1;

  public static final int IMAGEQUALITY_DEFAULT    = ImageQuality.DEFAULT;
  public static final int IMAGEQUALITY_ANTIALIAS  = ImageQuality.ANTI_ALIAS;

  /**
   * Constructs the default BarCodeBuilder with the default code text and symbology.
   * Uses color White as back color and Black as fore color.
   */
  public BarCodeBuilder()
  {
    super();
  }
  
  /**
   * Constructs BarCodeBuilder instance with specified symbology and code text
   * @param symbology a value from SYMBOLOGY_xxx which is defined to change symbology in this BarCodeBuilder
   * @param codeText a text string to be used generating bar code
   */
  public BarCodeBuilder(int symbology, String codeText)
  {
    this();

    setSymbology(symbology);
    setCodeText(codeText);
  }

  /**
   * Specifies the symbology that will be rendered.
   */
  public int getSymbology()
  {
    return symbology;
  }

  /**
   * Specifies the symbology that will be rendered.
   */
  public void setSymbology(int symbology)
  {
    // Zero and negative codes fall back to Codabar. Positive values are stored without further
    // checks.
    if (symbology <= 0)
    {
      this.symbology = SYMBOLOGY_CODABAR;
      return;
    }

    this.symbology = symbology;
  }

  /**
   * Specifies the caption that will be shown above the bar code.
   */
  public Caption getCaptionAbove()
  {
    return captionAbove;
  }

  /**
   * Specifies the caption that will be shown above the bar code.
   */
  public void setCaptionAbove(Caption captionAbove)
  {
    // A null argument clears the text of the current Caption object rather than storing null. A
    // caller still holding that object through getCaptionAbove sees the change.
    if (captionAbove != null)
      this.captionAbove = captionAbove;
    else
      this.captionAbove.setText("");
  }

  /**
   * Specifies the caption that will be shown below the bar code.
   */
  public Caption getCaptionBelow()
  {
    return captionBelow;
  }

  /**
   * Specifies the caption that will be shown below the bar code.
   */
  public void setCaptionBelow(Caption captionBelow)
  {
    // Same null handling as setCaptionAbove: the existing caption is emptied in place.
    if (captionBelow != null)
      this.captionBelow = captionBelow;
    else
      this.captionBelow.setText("");
  }

  /**
   * Specifies the user-defined text that will be rendered as a bar-coded image.
   * This property can not be null.
   */
  public String getCodeText()
  {
    return codeText;
  }

  /**
   * Specifies the user-defined text that will be rendered as a bar-coded image.
   * This property can not be null.
   */  
  public void setCodeText(String codeText)
  {
    // A null argument is ignored, so the previous or default text "12345678" stays.
    if (codeText != null)
      this.codeText = codeText;
  }

  /**
   * Specifies a Font object which describes the text that will be rendered. 
   * This property can not be null.
   */
  public Font getCodeTextFont()
  {
    return codeTextFont;
  }

  /**
   * Specifies a Font object which describes the text that will be rendered. 
   * This property can not be null.
   */  
  public void setCodeTextFont(Font codeTextFont)
  {
    if (codeTextFont != null)
      this.codeTextFont = codeTextFont;
  }

  /**
   * Specifies if the border of the rendered image should be visible.
   */
  public boolean getBorderVisible()
  {
    return borderVisible;
  }

  /**
   * Specifies if the border of the rendered image should be visible.
   */  
  public void setBorderVisible(boolean borderVisible)
  {
    this.borderVisible = borderVisible;
  }

  /**
   * Specifies the width used for rendering the border of the bar-code.
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class. 
   */
  public float getBorderWidth()
  {
    return borderWidth;
  }

  /**
   * Specifies the width used for rendering the border of the bar-code.
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class. 
   */  
  public void setBorderWidth(float borderWidth)
  {
    // Zero is allowed here. Negative widths are silently ignored.
    if (borderWidth >= 0)
      this.borderWidth = borderWidth;
  }

  /**
   * Specifies if the bar-code symbologies that support checksum calculation automatically calculate the checksum.
   */
  public boolean getEnableChecksum()
  {
    return enableChecksum;
  }

  /**
   * Specifies if the bar-code symbologies that support checksum calculation automatically calculate the checksum.
   */  
  public void setEnableChecksum(boolean enableChecksum)
  {
    this.enableChecksum = enableChecksum;
  }

  /**
   * Returns object that contains top, bottom, right and left margins of the bar-code.
   * Values are in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class. 
   * This property can not be null.
   */
  public Margins getMargins()
  {
    return margins;
  }

  /**
   * Sets object that contains top, bottom, right and left margins of the bar-code.
   * Values are in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   * This property can not be null.
   */  
  public void setMargins(Margins margins)
  {
    // A null argument resets the current Margins object in place, so margins is never null.
    if (margins != null)
      this.margins = margins;
    else
      this.margins.reset();
  }

  /**
   * Returns an float value that represents the rotation that should be applied to the bar-code when rendering.
   * Values are in degrees. Rotation is clockwise starting from left-up corner.
   */
  public float getRotationAngle()
  {
    return rotationAngle;
  }

  /**
   * Sets an a float value that represents the rotation that should be applied to the bar-code when rendering.
   * Values are in degrees. Rotation is clockwise starting from left-up corner.
   */
  public void setRotationAngle(float rotationAngle)
  {
    this.rotationAngle = rotationAngle;
  }

  /**
   * Specifies the width of the smallest bars and spaces that will be rendered in a linear bar-code image.
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   */
  public float getXDimension()
  {
    return xDimension;
  }

  /**
   * Sets the width of the smallest bars and spaces that will be rendered in a linear bar-code image.
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   */
  public void setXDimension(float xDimension)
  {
    // Non-positive values are ignored, as in the other size setters below.
    if (xDimension > 0)
      this.xDimension = xDimension;
  }

  /**
   * Specifies the height of the bars that will be rendered in a linear bar-code image.
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   */
  public float getBarHeight()
  {
    return barHeight;
  }

  /**
   * Set the height of the bars that will be rendered in a linear bar-code image.
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   */
  public void setBarHeight(float barHeight)
  {
    if (barHeight > 0)
      this.barHeight = barHeight;
  }

  /**
   * Specifies the graphics unit to use in expressing the width and height of the rendered image.
   * Use constants of GRAPHICSUNIT_xxx for settings..
   */
  public int getGraphicsUnit()
  {
    return graphicsUnit;
  }

  /**
   * Sets the graphics unit to use in expressing the width and height of the rendered image.
   * Use constants of GRAPHICSUNIT_xxx for settings..
   */
  public void setGraphicsUnit(int graphicsUnit)
  {
    // Any value other than the six GRAPHICSUNIT constants is ignored and the current unit is kept.
    if (graphicsUnit == GRAPHICSUNIT_DISPLAY
      || graphicsUnit == GRAPHICSUNIT_DOCUMENT
      || graphicsUnit == GRAPHICSUNIT_INCH
      || graphicsUnit == GRAPHICSUNIT_MILIMETER
      || graphicsUnit == GRAPHICSUNIT_PIXEL
      || graphicsUnit == GRAPHICSUNIT_POINT)
      this.graphicsUnit = graphicsUnit;
  }

  /**
   * Returns a Color object representing the fore color to use when rendering
   * the bar-code.
   * This property can not be null.
   */
  public Color getForeColor()
  {
    return foreColor;
  }

  /**
   * Sets a Color object representing the fore color to use when rendering
   * the bar-code.
   * This property can not be null.
   */
  public void setForeColor(Color foreColor)
  {
    if (foreColor != null)
      this.foreColor = foreColor;
  }

  /**
   * Returns a Color object representing the back color to use when rendering
   * the bar-code.
   * This property can not be null.
   */
  public Color getBackColor()
  {
    return backColor;
  }

  /**
   * Sets a Color object representing the back color to use when rendering
   * the bar-code.
   * This property can not be null.
   */
  public void setBackColor(Color backColor)
  {
    if (backColor != null)
      this.backColor = backColor;
  }

  /**
   * Specifies a color that will be used to render the user-defined text.
   * This property can not be null.
   */
  public Color getCodeTextColor()
  {
    return codeTextColor;
  }

  /**
   * Sets a color that will be used to render the user-defined text.
   * This property can not be null.
   */  
  public void setCodeTextColor(Color codeTextColor)
  {
    if (codeTextColor != null)
      this.codeTextColor = codeTextColor;
  }

  /**
   * Returns the resolution for horizontal(dpiX) and vertical(dpiY) dimensions of the rendered bar-code.
   * Values are expressed in PPI(pixels per inch).
   * This property can not be null.
   */
  public Resolution getResolution()
  {
    return resolution;
  }

  /**
   * Sets the resolution for horizontal(dpiX) and vertical(dpiY) dimensions of the rendered bar-code.
   * Values are expressed in PPI(pixels per inch).
   * This property can not be null.
   */  
  public void setResolution(Resolution resolution)
  {
    if (resolution != null)
      this.resolution = resolution;
  }

  /**
   * Specifies if the user-defined text will be included in the rendering.
   * By default this is true.
   */
  public boolean getCodeTextVisible()
  {
    return codeTextVisible;
  }

  /**
   * Specifies if the user-defined text will be included in the rendering.
   */  
  public void setcodeTextVisible(boolean codeTextVisible)
  {
    this.codeTextVisible = codeTextVisible;
  }

  /**
   * Returns the image quality used when rendering the bar-code.
   * Use constant of IMAGEQUALITY_xxx settings.
   */
  public int getImageQuality()
  {
    return imageQuality;
  }

  /**
   * Sets the image quality used when rendering the bar-code.
   * Use constant of IMAGEQUALITY_xxx settings.
   */
  public void setImageQuality(int imageQuality)
  {
    // Unknown quality values are ignored.
    if (imageQuality == IMAGEQUALITY_ANTIALIAS
      || imageQuality == IMAGEQUALITY_DEFAULT)
      this.imageQuality = imageQuality;
  }

  /**
   * Specifies the start symbol for a codabar bar codes.
   */
  public int getCodabarStartSymbol()
  {
    return codabarStartSymbol;
  }

  /**
   * Specifies the start symbol for codabar bar-codes.
   * Use constants of CODABARSYMBOL_xxx to make the settings.
   */
  public void setCodabarStartSymbol(int codabarStartSymbol)
  {
    if (codabarStartSymbol == CODABARSYMBOL_A
      || codabarStartSymbol == CODABARSYMBOL_B
      || codabarStartSymbol == CODABARSYMBOL_C
      || codabarStartSymbol == CODABARSYMBOL_D)
      this.codabarStartSymbol = codabarStartSymbol;
  }

  /**
   * Specifies the codabar stop symbol used when rendering the barcode.
   */
  public int getCodabarStopSymbol()
  {
    return codabarStopSymbol;
  }

  /**
   * Specifies the codabar stop symbol used when rendering the barcode.
   * Use constants of CODABARSYMBOL_xxx to make the settings.
   */
  public void setCodabarStopSymbol(int codabarStopSymbol)
  {
    if (codabarStopSymbol == CODABARSYMBOL_A
      || codabarStopSymbol == CODABARSYMBOL_B
      || codabarStopSymbol == CODABARSYMBOL_C
      || codabarStopSymbol == CODABARSYMBOL_D)
      this.codabarStopSymbol = codabarStopSymbol;
  }

  /**
   * Returns an int value that represents which Code128Set to use when rendering the bar-code.
   */
  public int getCode128Set()
  {
    return code128Set;
  }

  /**
   * Sets an int value that represents which Code128Set to use when rendering the bar-code.
   */
  public void setCode128Set(int code128Set)
  {
    // Only the four Code128Set constants 0 to 3 are accepted.
    if (code128Set == Code128Set.A || code128Set == Code128Set.B
      || code128Set == Code128Set.C || code128Set == Code128Set.AUTO)
      this.code128Set = code128Set;
  }

  /**
   * Returns a float value specifying the proportional width of wide bars or spaces
   * in an image compared to the width of narrow bars or spaces.
   */
  public float getWideNarrowRatio()
  {
    return wideNarrowRatio;
  }

  /**
   * Sets a float value specifying the proportional width of wide bars or spaces 
   * in an image compared to the width of narrow bars or spaces. The value must be positive.
   */  
  public void setWideNarrowRatio(float wideNarrowRatio)
  {
    if (wideNarrowRatio > 0)
      this.wideNarrowRatio = wideNarrowRatio;
  }

  /**
   * Returns a value that represents whether the resulting bar-code image should has the smallest
   * size to be completely drawn.
   */
  public boolean getAutoSize()
  {
    return autoSize;
  }

  /**
   * Sets a value that represents whether the resulting bar-code image should has the smallest
   * size to be completely drawn.
   */
  public void setAutoSize(boolean autosize)
  {
    this.autoSize = autosize;
  }

  /**
   * Returns the width of the rendered image. Makes sense when AutoSize property is set to False. 
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   */
  public float getWidth()
  {
    return width;
  }

  /**
   * Sets the width of the rendered image. Makes sense when AutoSize property is set to False. 
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   */
  public void setWidth(float width)
  {
    if (width > 0)
      this.width = width;
  }

  /**
   * Returns the height of the rendered image. Makes sense when AutoSize property is set to False. 
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   */
  public float getHeight()
  {
    return height;
  }

  /**
   * Sets the height of the rendered image. Makes sense when AutoSize property is set to False. 
   * Value is in units specified by {@link #getGraphicsUnit() GraphicsUnit} property of this class.
   */
  public void setHeight(float height)
  {
    if (height > 0)
      this.height = height;
  }

  /**
   * Returns a Color object representing the border color to use when rendering
   * the bar-code.
   * This property can not be null.
   */
  public Color getBorderColor()
  {
    return borderColor;
  }

  /**
   * Sets a Color object representing the border color to use when rendering
   * the bar-code.
   * This property can not be null.
   */
  public void setBorderColor(Color borderColor)
  {
    if (borderColor != null)
      this.borderColor = borderColor;
  }

  /**
   * Save the output as an image whose format is taken from the file extension.
   * Nothing is saved if the filename has no extension.
   * @param filename - specifies name of the file to save bar-code image.
   * @exception IOException if an I/O exception has occurred.
   * @exception BarCodeException 
   *            a general error has occurred.
   */
  public void save(String filename) 
    throws IOException, BarCodeException
  {
    if (filename != null) {
      int index = filename.lastIndexOf('.');
      // index > 0 means a name with no dot, or whose only dot is the first character such as
      // ".png", saves nothing. For "code.png" the extension is "png".
      if (index > 0) {
        String extension = filename.substring(index+1, filename.length());
        save(filename, extension);
      }
    }
  }

  /**
   * Return the list of the image formats supported by this Java environment.
   * @return list of the image formats
   */
  public String[] getSupportedImageFormats() {
    String[] imageReaderFormats = 
    { "bmp", "jpg", "jpeg", 
      "gif", "png" 
    };
    
    //-- get image formats from ImageIO if possible.
    try {
      // Fall back to the fixed list above if ImageIO cannot be queried.
      imageReaderFormats = ImageIO.getReaderFileSuffixes();
    } catch (Throwable th) {
      
    }

    return imageReaderFormats;
  }
  
  /**
   * Save the output as the image.
   * @param filename - specifies name of the file to save bar-code image. 
   * File extension of image should be one of image formats supported by the system.
   * @param ext file extension (BMP, JPEG, GIF, PNG or so)
   * @exception IOException if an I/O exception has occurred.
   * @exception BarCodeException 
   *            a general error has occurred.
   */  
  public void save(String filename, String ext) 
    throws IOException, BarCodeException {
    
    if (filename == null) 
      throw new BarCodeException("filename is null");
    
    if (ext == null)
      ext = "bmp";    

    // The suffix check is plain and case-sensitive. "a.png" with "png" is kept, but "a.PNG" with
    // "png" becomes "a.PNG.png".
    if (!filename.endsWith(ext)) {
      filename = new StringBuffer(filename).append(".").append(ext).toString();
    }
    
    save(new File(filename), ext);
  }
  
  /**
   * Save the output as the image.
   * @param file - specifies the file to save bar-code image. 
   * @param ext file extension (BMP, JPEG, GIF, PNG or so)
   * @exception IOException if an I/O exception has occurred.
   * @exception BarCodeException 
   *            a general error has occurred.
   */  
  public void save(File file, String ext) 
    throws IOException, BarCodeException {
    if (file == null) 
      throw new BarCodeException("file is null");
    
    if (ext == null || ext.length() == 0)
      ext = "bmp";
    
    // The cast holds because buildImage always creates a BufferedImage. ext is passed to ImageIO
    // as the format name.
    if (!ImageIO.write((BufferedImage)generateBarCodeImage(), ext, file))
      throw new BarCodeException("no image writer for format " + ext);
  }

  /**
   * Builds the bar-code image of the bar-code image.
   * @return the Image of bar-code image (Java platform).
   */
  public Image generateBarCodeImage()
  {
    return buildImage();
  }

  /**
   * Renders the bar-code image into the specified graphics output of Java platform.
   * The image is drawn at the origin of the graphics.
   */
  public void render(Graphics graphics)
  {
    // Overloads are chosen by static type, so a Graphics2D held in a Graphics variable lands here
    // and gets a fresh image, not direct drawing.
    graphics.drawImage(generateBarCodeImage(), 0, 0, null);
  }

  /**
   * Renders the bar-code image into the specified Graphics2D output of Java2D platform.
   */
  public void render(Graphics2D graphics)
  {
    // Draws straight onto the caller's graphics. Its hints, stroke, colour, translation and, when
    // autoSize is set, this builder's width and height are left changed.
    drawWithTextAliasing(graphics, null);
  }

  /**
   * Renders the bar-code image into HttpServletReponse's OutputStream.
   * The Content-Type is set as 'image/png'.
   * @param response HttpServletResponse
   * @exception IOException if an I/O exception has occurred.
   * @exception ServletException if a servlet-specific exception occurs
   */
  public void render(HttpServletResponse response) throws IOException,
    ServletException
  {
    writeResponse(response);
  }

  /**
   * With autoSize the size comes from measure, which must follow the same margin and caption rules
   * as draw. Otherwise width and height in graphicsUnit are converted to pixels.
   */
  private Image buildImage()
  {
    Barcode barcode = BarCodeFactory.create(this);
    
    BufferedImage image;
    if (this.autoSize)
    { 
      // A 1x1 scratch image supplies a Graphics2D and font render context for measuring before the
      // real image size is known.
      Graphics2D graphics = (Graphics2D)(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)).getGraphics();
      Dimension sz = measure(graphics, barcode);
      // One extra pixel each way matches the iw + 1 by ih + 1 background fill in draw.
      image = new BufferedImage(sz.width + 1, sz.height + 1, BufferedImage.TYPE_INT_RGB);
    }
    else 
    {  
      int w = UnitConverter.toPixels(this.graphicsUnit, this.resolution.dpiX, this.width); 
      int h = UnitConverter.toPixels(this.graphicsUnit, this.resolution.dpiY, this.height);
      image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    }
    
    Graphics2D graphics = (Graphics2D)image.getGraphics();
    
    drawWithTextAliasing(graphics, barcode);

    return image;
  }
  
  private Dimension measure(Graphics2D graphics, Barcode barcode)
  {
    // Vertical margins convert with dpiY and horizontal ones with dpiX. The border width always
    // uses dpiX.
    int mt = UnitConverter.toPixels(graphicsUnit, resolution.dpiY, margins.getTop());
    int mb = UnitConverter.toPixels(graphicsUnit, resolution.dpiY, margins.getBottom());
    int ml = UnitConverter.toPixels(graphicsUnit, resolution.dpiX, margins.getLeft());
    int mr = UnitConverter.toPixels(graphicsUnit, resolution.dpiX, margins.getRight());
    int bw = this.borderVisible ? UnitConverter.toPixels(graphicsUnit, resolution.dpiX, this.borderWidth) : 0;
    
    int captionAboveX = 0;
    int captionAboveY = 0;
    int captionBelowX = 0;
    int captionBelowY = 0;
    TextLayout captionAboveLayout = null;
    TextLayout captionBelowLayout = null;

    // sz is added directly to the pixel margins, so calculateSize works in pixels.
    Dimension sz = barcode.calculateSize(graphics);

    // In evaluation mode this yields the demo caption, so the image is sized for it instead of
    // captionAbove.
    Caption c = getEffectiveCaptionAbove();
    if (c != null && c.getVisible() && c.getText().length() > 0) {
      AttributedString as = TextMetrics.createAttributedString(c.getText(), c.getFont());
      AttributedCharacterIterator it = as.getIterator();
      FontRenderContext fc = graphics.getFontRenderContext();
      TextMeasurer m = new TextMeasurer(it, fc);
      captionAboveLayout = m.getLayout(it.getBeginIndex(), it.getEndIndex());
      int h = (int)captionAboveLayout.getBounds().getHeight();
      int tw = (int)captionAboveLayout.getBounds().getWidth();

      // A caption wider than the bar code plus side margins widens the right margin until the
      // total equals the text width. Example: width 100, ml 10, mr 10, text 150 gives mr = 40.
      if (tw > sz.width + mr + ml) {
        mr += tw - sz.width - mr - ml;
      }
      
      // The top margin grows to the caption height so the caption fits above the bars.
      if (h > mt)
        mt = h;
    }
    
    // The below caption is read directly, with no evaluation substitution.
    if ((c = captionBelow) != null && c.getVisible() && c.getText().length() > 0) {
      AttributedString as = TextMetrics.createAttributedString(c.getText(), c.getFont());
      AttributedCharacterIterator it = as.getIterator();
      FontRenderContext fc = graphics.getFontRenderContext();
      TextMeasurer m = new TextMeasurer(it, fc);
      captionBelowLayout = m.getLayout(it.getBeginIndex(), it.getEndIndex());
      int h = (int)captionBelowLayout.getBounds().getHeight();
      int tw = (int)captionBelowLayout.getBounds().getWidth();
      if (tw > sz.width + mr + ml) {
        mr += tw - sz.width - mr - ml;
      }

      if (h > mb)
        mb = h;
    }

    int iw = ml + mr + sz.width + bw * 2;
    int ih = mt + mb + sz.height + bw * 2;
    
    // a rotated image needs the bounding box of its four rotated corners
    if (this.rotationAngle % 360 != 0)
    {
      double sin = Math.sin(this.rotationAngle*0.0174533);
      double cos = Math.cos(this.rotationAngle*0.0174533);
      
      float bottomleft_corner_x = 0;
      float bottomleft_corner_y = 0;
      // Corners of the iw by ih box rotated about the origin corner. Example: 100 by 50 at 90
      // degrees gives corners (0,0), (0,100), (-50,0) and (-50,100), so the box becomes 50 wide
      // and 100 high.
      float righttop_corner_x = (float)(iw*cos);
      float righttop_corner_y = (float)(iw*sin);
      float leftbottom_corner_x = (float)(-ih*sin);
      float leftbottom_corner_y = (float)(ih*cos);
      float righbottom_corner_x = (float)(righttop_corner_x-ih*sin);
      float righbottom_corner_y = (float)(righttop_corner_y+ih*cos);
      
      float min_x = min(min( min(bottomleft_corner_x, righttop_corner_x), leftbottom_corner_x), righbottom_corner_x);
      float min_y = min(min( min(bottomleft_corner_y, righttop_corner_y), leftbottom_corner_y), righbottom_corner_y);
      float max_x = max(max( max(bottomleft_corner_x, righttop_corner_x), leftbottom_corner_x), righbottom_corner_x);
      float max_y = max(max( max(bottomleft_corner_y, righttop_corner_y), leftbottom_corner_y), righbottom_corner_y);

      // Adding 0.5 before truncation rounds the positive extents to the nearest pixel.
      iw = (int)(0.5f + max_x - min_x);
      ih = (int)(0.5f + max_y - min_y);
    }

    return new Dimension(iw, ih);
  }

  private void writeResponse(HttpServletResponse response)
    throws IOException, ServletException
  {
    ServletOutputStream out = null;
    try
    {
      // The content type must be set before the output stream is obtained for it to reach the
      // response.
      response.setContentType("image/png");
      out = response.getOutputStream();

      PngEncoder png = new PngEncoder();
      // This resets the builder's own quality setting, and the change persists after the call.
      this.imageQuality = IMAGEQUALITY_DEFAULT;
      
      png.writeBitmap(buildImage(), this.getForeColor(), this.getBackColor(), out);
    }
    catch (Exception ex)
    {
      // Every failure, including I/O errors from encoding, is rethrown as ServletException.
      throw new ServletException(ex);
    }
    finally
    {
      // The stream is closed even when encoding fails.
      if (out != null)
        out.close();
    }
  }
  
  private void applyRenderingHints(Graphics2D graphics, boolean useTextAliasing) 
  {
    // Text antialiasing is always set explicitly, either on or off.
    if (useTextAliasing)
      graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    else
      graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
          RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    // Shape antialiasing is only ever added. With the default quality, whatever hint the graphics
    // already has stays.
    if (this.imageQuality == IMAGEQUALITY_ANTIALIAS) {
      Hashtable rh = new Hashtable();
      rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.addRenderingHints(rh);
    }    
  }
  
  private void drawWithTextAliasing(Graphics2D graphics, Barcode barcode)
  {
    draw(graphics, barcode, true);
  }

  private void draw(Graphics2D graphics, Barcode barcode, boolean useTextAliasing)
  {
    applyRenderingHints(graphics, useTextAliasing);

    int mt = UnitConverter.toPixels(graphicsUnit, resolution.dpiY, margins.getTop());
    int mb = UnitConverter.toPixels(graphicsUnit, resolution.dpiY, margins.getBottom());
    int ml = UnitConverter.toPixels(graphicsUnit, resolution.dpiX, margins.getLeft());
    int mr = UnitConverter.toPixels(graphicsUnit, resolution.dpiX, margins.getRight());
    int bw = this.borderVisible ? UnitConverter.toPixels(graphicsUnit, resolution.dpiX, this.borderWidth) : 0;
    int iw = UnitConverter.toPixels(graphicsUnit, resolution.dpiX, this.width); 
    int ih = UnitConverter.toPixels(graphicsUnit, resolution.dpiY, this.height);
    int tx = 0;
    int ty = 0;
    
    int captionAboveX = 0;
    int captionAboveY = 0;
    int captionBelowX = 0;
    int captionBelowY = 0;
    TextLayout captionAboveLayout = null;
    TextLayout captionBelowLayout = null;
    
    // render(Graphics2D) passes null, so a Barcode is created here.
    if (barcode == null)
      barcode = BarCodeFactory.create(this);

    Dimension sz = barcode.calculateSize(graphics);

    Caption c = getEffectiveCaptionAbove();
    if (c != null && c.getVisible() && c.getText().length() > 0) {
      AttributedString as = TextMetrics.createAttributedString(c.getText(), c.getFont());
      AttributedCharacterIterator it = as.getIterator();
      FontRenderContext fc = graphics.getFontRenderContext();
      TextMeasurer m = new TextMeasurer(it, fc);
      captionAboveLayout = m.getLayout(it.getBeginIndex(), it.getEndIndex());
      int h = (int)captionAboveLayout.getBounds().getHeight();
      int tw = (int)captionAboveLayout.getBounds().getWidth();
      // TextLayout.draw takes the baseline, so adding the ascent puts the top of the text at the
      // inner edge of the border.
      captionAboveY = bw + (int)captionAboveLayout.getAscent();

      // An overflowing caption is pinned to the left edge. The right margin only grows under
      // autoSize; with a fixed size the text may run past the image.
      if (tw > sz.width + mr + ml) {
        captionAboveX = bw;
        if (this.autoSize)
          mr += tw - sz.width - mr - ml;
      }
      else {
        switch (c.getTextAlign()) {
        case TEXTALIGN_LEFT:
          captionAboveX = bw;
          break;
        case TEXTALIGN_RIGHT:
          // Right alignment ends the text at the right side of the content area. Example: content
          // 120, text 80 starts at bw + 40, and centring gives bw + 20.
          captionAboveX = bw + sz.width + mr + ml - tw;
          break;
        case TEXTALIGN_CENTER:
          captionAboveX = bw + (sz.width + mr + ml - tw) / 2;
          break;
        }
      }
      
      // With a fixed size the margins are never enlarged, so a tall caption can overlap the bars.
      if (this.autoSize && h > mt)
        mt = h;
    }

    Caption below;
    if ((below = captionBelow) != null && below.getVisible() && below.getText().length() > 0) {
      AttributedString as = TextMetrics.createAttributedString(below.getText(), below.getFont());
      AttributedCharacterIterator it = as.getIterator();
      FontRenderContext fc = graphics.getFontRenderContext();
      TextMeasurer m = new TextMeasurer(it, fc);
      captionBelowLayout = m.getLayout(it.getBeginIndex(), it.getEndIndex());
      int h = (int)captionBelowLayout.getBounds().getHeight();
      int tw = (int)captionBelowLayout.getBounds().getWidth();

      if (tw > sz.width + mr + ml) {
        captionBelowX = bw;
        if (this.autoSize)
          mr += tw - sz.width - mr - ml;
      }
      else {
        switch (below.getTextAlign()) {
        case TEXTALIGN_LEFT:
          captionBelowX = bw;
          break;
        case TEXTALIGN_RIGHT:
          captionBelowX = bw + sz.width + mr + ml - tw;
          break;
        case TEXTALIGN_CENTER:
          captionBelowX = bw + (sz.width + mr + ml - tw) / 2;
          break;
        }
      }
      
      if (this.autoSize && h > mb)
        mb = h;

      // The baseline sits at the bottom of the bottom margin, so glyphs rise into the margin above
      // it.
      captionBelowY = bw + mt + sz.height + mb;
    }

    // The computed pixel size is written back into width and height. After this, getWidth and
    // getHeight return pixels whatever graphicsUnit says.
    if (this.autoSize) {
      iw = ml + mr + sz.width + bw * 2;
      this.width = iw;
      ih = mt + mb + sz.height + bw * 2;
      this.height = ih;
    }
      
    // Float remainder, so 360 and -720 count as no rotation, while 450 rotates by 90.
    if (this.rotationAngle % 360 != 0) {
      tx += ml + bw;
      ty += mt + bw;
        
      double sin = Math.sin(this.rotationAngle*0.0174533);
      double cos = Math.cos(this.rotationAngle*0.0174533);
      
      float bottomleft_corner_x = 0;
      float bottomleft_corner_y = 0;
      float righttop_corner_x = (float)(iw*cos);
      float righttop_corner_y = (float)(iw*sin);
      float leftbottom_corner_x = (float)(-ih*sin);
      float leftbottom_corner_y = (float)(ih*cos);
      float righbottom_corner_x = (float)(righttop_corner_x-ih*sin);
      float righbottom_corner_y = (float)(righttop_corner_y+ih*cos);
      
      float min_x = min(min( min(bottomleft_corner_x, righttop_corner_x), leftbottom_corner_x), righbottom_corner_x);
      float min_y = min(min( min(bottomleft_corner_y, righttop_corner_y), leftbottom_corner_y), righbottom_corner_y);
      float max_x = max(max( max(bottomleft_corner_x, righttop_corner_x), leftbottom_corner_x), righbottom_corner_x);
      float max_y = max(max( max(bottomleft_corner_y, righttop_corner_y), leftbottom_corner_y), righbottom_corner_y);

      int rotatedWidth;
      int rotatedHeight;
      // Only autoSize uses the rotated bounding box. A fixed size keeps iw by ih and may clip the
      // corners.
      if (this.autoSize) {
        rotatedWidth = (int)(0.5f + max_x - min_x + 0.5f);
        rotatedHeight = (int)(0.5f + max_y - min_y + 0.5f);
      }
      else {
        rotatedWidth = iw;
        rotatedHeight = ih;
      }
      // Under autoSize the rotated size also replaces width and height on this builder.
      if (this.autoSize) {
        this.width = rotatedWidth;
        this.height = rotatedHeight;
      }
      
      graphics.setColor(this.backColor);
      // The background is filled before the transform changes, so it covers the whole image in
      // device space.
      graphics.fillRect(0, 0, rotatedWidth + 1, rotatedHeight + 1);
      // Shifting by the negative minimum corner moves the rotated box back to start at the origin.
      graphics.translate(-(int)(min_x+0.5f), -(int)(min_y+0.5f));  
      graphics.rotate(this.rotationAngle*0.0174533);
    }
    else {
      tx += ml + bw;
      ty += mt + bw;
      graphics.setColor(this.backColor);
      graphics.fillRect(0, 0, iw + 1, ih + 1);
    }

    // The stroke is centred on the rectangle outline, so the bw / 2 inset keeps the whole border
    // inside. Example: bw 4 draws at 2.
    if (this.borderVisible)
    {
      graphics.setColor(this.borderColor);      
      graphics.setStroke(new BasicStroke(bw));
      graphics.drawRect(bw / 2, bw / 2, iw - bw - 1, ih - bw - 1);
    }
    // Captions are drawn before the margin translation, in image coordinates relative to the
    // border.
    if (captionAboveLayout != null) {
      graphics.setColor(c.getColor());
      captionAboveLayout.draw(graphics, captionAboveX, captionAboveY);
    }
    if (captionBelowLayout != null) {
      graphics.setColor(below.getColor());
      captionBelowLayout.draw(graphics, captionBelowX, captionBelowY);
    }
    
    // The bar code origin is moved to the inner corner of the left and top margins, inside the
    // border.
    graphics.translate(tx, ty);
    graphics.setColor(foreColor);
    graphics.setBackground(backColor);
    
    barcode.draw(graphics);

    if (this.rotationAngle % 360 != 0) {
      // Only the rotation is undone; the translations stay on the graphics.
      graphics.rotate(-this.rotationAngle*0.0174533);
    }
  }

  /**
   * Evaluation mode replaces the caller's above caption with the fixed demo caption in both
   * measure and draw.
   */
  private Caption getEffectiveCaptionAbove() {
    if (LicenseValidator.isEvaluation()) 
      return demoCaption;
    return captionAbove;
  }
  
  /**
   * With equal values the first is returned.
   */
  private static float min(float val1, float val2) {
    if (val1 <= val2)
      return val1;
    return val2;
  }

  private static float max(float val1, float val2) {
    if (val1 >= val2)
      return val1;
    return val2;
  }

}
