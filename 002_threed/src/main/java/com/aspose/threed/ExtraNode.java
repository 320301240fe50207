/*
 * Singly linked name/value entry; next points to the following entry.
 */
package com.aspose.threed;

final class ExtraNode
{
    public String name;
    
    public Object value;
    
    public ExtraNode next;
}
