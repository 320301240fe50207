package com.aspose.threed;

/**
 * Base of the U3D resources (CLOD meshes, point and line sets, lights, views). It has no behaviour
 * and its fields are set directly.
 */
class U3dResource
{
    String name;

    ListHolder positionList;
    ListHolder normalList;

    CurveData diffuseColorList;
    CurveData specularColorList;
    CurveData texCoordList;

    U3dShadingDescription[] shadings;

    float ambientFactor;
    float diffuseFactor;
    float specularFactor;
    float shininess;
    float transparency;
}
