/*
 * Interface whose one method returns a list of integer indices.
 */
package com.aspose.threed;

import java.util.List;

public interface IIndexedVertexElement
{
    List<Integer> getIndices();
}
