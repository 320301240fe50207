package com.aspose.threed;

final class RangeValue extends SidValueHolder
{
    Double min;
    Double max;
    Double value;
    double lowerBound;
    double upperBound;

    public RangeValue() {
    }
}
