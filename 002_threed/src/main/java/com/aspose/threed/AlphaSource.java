package com.aspose.threed;

/**
 * How the alpha is generated.
 */
public enum AlphaSource {
    NONE, //No alpha
    PIXEL_ALPHA,//Uses pixel alpha
    FIXED_VALUE,//Uses a fixed value
    ;
}
