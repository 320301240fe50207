/*
 * Interface whose one method returns a Mesh from the implementer.
 */
package com.aspose.threed;

public interface IMeshConvertible {
    Mesh toMesh();
}
