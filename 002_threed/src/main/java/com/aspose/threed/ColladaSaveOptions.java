/*
 * Holds Collada export settings, indentation and transform style, on top of the shared save
 * options fixed to the COLLADA format.
 */
package com.aspose.threed;

/** 
 Option to export the scene into a collada file
*/
public class ColladaSaveOptions extends SaveOptions
{
    private boolean indented;

    public boolean getIndented()
    {
        return this.indented;
    }

    public void setIndented(boolean value)
    {
        this.indented = value;
    }

    public ColladaTransformStyle getTransformStyle()
    {
        return this.transformStyle;
    }

    public void setTransformStyle(ColladaTransformStyle value)
    {
        this.transformStyle = value;
    }

    private ColladaTransformStyle transformStyle = ColladaTransformStyle.COMPONENTS;

    /**
     * The constructor overrides the field default, so new options write indented output and store
     * transforms as a matrix rather than components.
     */
    public ColladaSaveOptions()
    {
        super(FileFormat.COLLADA);
        setIndented(true);
        setTransformStyle(ColladaTransformStyle.MATRIX);
    }
}
