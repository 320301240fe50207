package com.aspose.threed;

/**
 * Declares no members of its own; everything comes from SceneNode.
 */
abstract class PostActionBase extends SceneNode {
}
