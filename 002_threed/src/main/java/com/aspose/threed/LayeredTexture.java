package com.aspose.threed;

/**
 * An FBX layered texture (group "LayeredTexture"), blending several textures.
 */
class LayeredTexture extends A3DObject {
    public LayeredTexture(String name) {
        super(name);
    }
}
