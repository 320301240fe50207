package com.aspose.threed;

/**
 * Plain holder of one material's values. It has no behaviour and its fields are set directly.
 */
class MaterialRecord
{
    String name;

    Vector3List ambientColor;
    Vector3List diffuseColor;

    VectorStore ambientMap;
    VectorStore diffuseMap;
    VectorStore specularMap;

    ShapeInfo[] textures;

    float ambientFactor;
    float diffuseFactor;
    float specularFactor;
    float shininess;
    float transparency;
}
