/*
 * Holds a camera technique's optics, either perspective settings or an orthographic range.
 */
package com.aspose.threed;

final class TechniqueBinding extends SidValueHolder
{
    PerspectiveOptics perspective;
    RangeValue orthographic;

    public TechniqueBinding() {
    }
}
