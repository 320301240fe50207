package com.aspose.threed;

/** 
 Comparison functions used for the depth/stencil buffer operations and
 comparisons.
*/
public enum CompareFunction
{
    /** 
     Never pass.
    */
    NEVER,
    /** 
     Pass if new value &lt; existing value.
    */
    LESS,
    /** 
     Pass if new value == existing value.
    */
    EQUAL,
    /** 
     Pass if new value &lt;= existing value.
    */
    L_EQUAL,
    /** 
     Pass if new value &gt; existing value.
    */
    GREATER,
    /** 
     Pass if new value != existing value.
    */
    NOT_EQUAL,
    /** 
     Pass if new value &gt;= existing value.
    */
    G_EQUAL,
    /** 
     Always pass.
    */
    ALWAYS
}
