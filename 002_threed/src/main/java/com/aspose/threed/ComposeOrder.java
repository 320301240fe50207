package com.aspose.threed;

/** 
 Specify how to add an node to the children list of an another node.
*/
public enum ComposeOrder
{
    /** 
     Add a node to the end of the children list.
    */
    APPEND,
    
    /** 
     Add a node to the front of the children list.
    */
    PREPEND
}
