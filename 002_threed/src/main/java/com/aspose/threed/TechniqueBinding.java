package com.aspose.threed;

final class TechniqueBinding extends SidValueHolder
{
    PerspectiveOptics optics;
    RangeValue range;

    public TechniqueBinding() {
    }
}
