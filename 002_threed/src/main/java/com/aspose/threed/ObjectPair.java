/*
 * Holds two untyped object references, first and second, with package access.
 */
package com.aspose.threed;

class ObjectPair
{
    Object first;
    Object second;
}
