/*
 * Singly linked node carrying an int kind, string key and value.
 */
package com.aspose.threed;

final class PropertyNode
{
    public int kind;
    public String key;
    public Object value;

    public PropertyNode next;
}
