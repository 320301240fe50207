package com.aspose.threed;

/** 
 Specify how to save the scene node's transform in the collada file
*/
public enum ColladaTransformStyle
{
    /** 
     Write the transformation as the SRT (scale, rotate, translate) components.
    */
    COMPONENTS,
    
    /** 
     Write the transformation as a matrix.
    */
    MATRIX
}
