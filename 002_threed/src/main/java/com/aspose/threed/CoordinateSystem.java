package com.aspose.threed;

/** 
 The coordinated system
*/
public enum CoordinateSystem
{
    /** 
     Right-hand coordinated system
    */
    RIGHT_HANDED,
    
    /** 
     Left-hand coordinated system.
    */
    LEFT_HANDED
}
