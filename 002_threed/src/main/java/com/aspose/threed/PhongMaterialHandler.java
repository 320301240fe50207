package com.aspose.threed;

/**
 * Handles Phong materials; reading and writing are those of every material, with the specular
 * terms in the properties.
 */
final class PhongMaterialHandler extends MaterialHandler
{
    public PhongMaterialHandler()
    {
        super("SurfacePhong");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new PhongMaterial(name);
    }
}
