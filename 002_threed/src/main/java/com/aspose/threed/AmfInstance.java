/*
 * Mutable record of one instance: a name, an index, and two vectors, each starting as a new
 * Vector3.
 */
package com.aspose.threed;

final class AmfInstance
{
    public String name;
    public int index;
    public Vector3 delta = new Vector3();
    public Vector3 rotation = new Vector3();
}
