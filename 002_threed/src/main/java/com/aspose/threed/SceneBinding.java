/*
 * Holds the scene's visual scene reference, which the reader replaces for each
 * instance_visual_scene.
 */
package com.aspose.threed;

final class SceneBinding extends SidValueHolder {
    ColladaCoreElement visualScene = new ColladaCoreElement();

    public SceneBinding() {
    }
}
