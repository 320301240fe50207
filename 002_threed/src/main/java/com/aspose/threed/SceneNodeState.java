/*
 * Mutable holder for a node's name, translation, scale and weight.
 */
package com.aspose.threed;

final class SceneNodeState {
    public String name;
    public Vector3 translation = new Vector3();
    public Vector3 scale = Vector3.getOne();
    public double weight;
}
