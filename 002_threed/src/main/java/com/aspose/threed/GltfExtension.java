/*
 * Adds nothing to ExtensibleProperty; it is the common base of these glTF types.
 */
package com.aspose.threed;

class GltfExtension extends ExtensibleProperty
{
}
