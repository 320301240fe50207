/*
 * Shared base type of the glTF records; it adds nothing to ExtensibleProperty.
 */
package com.aspose.threed;

class GltfObject extends ExtensibleProperty {
}
