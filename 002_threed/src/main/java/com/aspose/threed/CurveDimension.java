package com.aspose.threed;

/** 
 The dimension of the curve
*/
public enum CurveDimension
{
    /** 
     The curve is defined in 2d space.
    */
    TWO_DIMENSIONAL,
    
    /** 
     The curve is defined in 3d space.
    */
    THREE_DIMENSIONAL
}
