package com.aspose.threed;

/**
 * Callback for Node.accept; returning false ends the entire traversal early.
 */
public interface NodeVisitor
{
    /**
     * Visit the specified node, return true if the visit can continue otherwise false
     */
    boolean call(Node node);
}
