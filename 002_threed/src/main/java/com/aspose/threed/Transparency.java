/*
 * Holds a blend mode and an opacity, starting as TRANSLUCENT and 1.0; the setters store values
 * without range checks.
 */
package com.aspose.threed;

final class Transparency
{
    private BlendMode transparency = BlendMode.TRANSLUCENT;

    public final BlendMode getTransparency()
    {
        return transparency;
    }

    public final void setTransparency(BlendMode value)
    {
        transparency = value;
    }

    private double opacity = 1.0d;

    public final double getOpacity()
    {
        return opacity;
    }

    public final void setOpacity(double value)
    {
        opacity = value;
    }
}
