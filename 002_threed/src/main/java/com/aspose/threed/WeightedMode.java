package com.aspose.threed;

/**
 Defines valid type combinations for a weighted key frame.
 */
public final class WeightedMode
{
    /**
     Both incoming and outgoing values are not weighted.
     */
    public static final int NONE = 0;

    /**
     The outgoing value is weighted in the current key frame.
     */
    public static final int OUT_WEIGHT = 1;

    /**
     The incoming value is weighted in the next key frame.
     */
    public static final int NEXT_IN_WEIGHT = 2;

    /**
     Both the outgoing value is weighted in the current key frame and the incoming value is weighted in the next key frame.
     */
    public static final int BOTH = 3;
}
