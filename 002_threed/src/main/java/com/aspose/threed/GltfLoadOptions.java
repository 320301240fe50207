/*
 * Load options for glTF input; the flipTexCoordV flag, read through its getter and setter, starts
 * out true.
 */
package com.aspose.threed;

public class GltfLoadOptions extends LoadOptions
{
    private boolean flipTexCoordV;

    public boolean getFlipTexCoordV()
    {
        return this.flipTexCoordV;
    }

    public void setFlipTexCoordV(boolean value)
    {
        this.flipTexCoordV = value;
    }

    public GltfLoadOptions()
    {
        super(FileFormat.GLTF);
        setFlipTexCoordV(true);
    }
}
