/*
 * Scene object extended with a single package-visible path string.
 */
package com.aspose.threed;

final class ExternalReference extends SceneObject {
    String path;
}
