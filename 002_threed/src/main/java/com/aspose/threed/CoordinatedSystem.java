package com.aspose.threed;

/** 
 The coordinated system
*/
public enum CoordinatedSystem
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
