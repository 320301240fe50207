/*
 * Contract for objects aimed either along a direction vector or at a target node.
 */
package com.aspose.threed;

public interface IOrientable {
    Vector3 getDirection();

    void setDirection(Vector3 value);

    Node getTarget();

    void setTarget(Node value);
}
