/*
 * Reads a U3D light resource block field by field. Ambient lights (type 0) only set the scene
 * ambient colour. All other types become a Light registered by name in the load context.
 */
package com.aspose.threed;

final class LightReader implements U3dBlockReader {

    @Override
    public void load(U3dLoadContext context, PropertyGroup prop) {
        U3dBinaryReader reader = context.header.openReader(prop);
        U3dLightResource light = new U3dLightResource();
        light.name = reader.readString();
        light.flags = reader.readInt32();
        // Masking reads the byte as unsigned, giving 0 to 255.
        light.type = reader.readByte() & 0xFF;
        light.color.copyFrom(reader.readVector3());
        // One float is read and discarded so the following attenuation fields line up with the
        // block layout.
        reader.readFloat();
        light.constantAttenuation = reader.readFloat();
        light.linearAttenuation = reader.readFloat();
        light.quadraticAttenuation = reader.readFloat();
        light.hotSpot = reader.readFloat();
        light.intensity = reader.readFloat();
        // Ambient light
        if (light.type == 0) {
            // Alpha is fixed at 1, and no Light object is created for an ambient resource.
            context.scene.getAssetInfo().setAmbient(new Vector4(light.color.x, light.color.y, light.color.z, 1));
            return;
        }
        U3dLightResource src = light;
        Light target = new Light();
        target.setName(src.name);
        // Bit 0 of the flags drives both casting light and casting shadows, e.g. flags 0x3 gives
        // true and 0x2 gives false.
        boolean castShadow = (src.flags & 0x01) == 1;
        target.setCastLight(castShadow);
        target.setCastShadows(castShadow);
        target.setColor(new Vector3(src.color));
        target.setRotationMode(RotationMode.FIXED_DIRECTION);
        // Types other than 1, 2 and 3 leave the light type unset here.
        switch (src.type) {
            case 1:
                target.setLightType(LightType.DIRECTIONAL);
                break;
            case 2:
                target.setLightType(LightType.POINT);
                break;
            case 3:
                target.setLightType(LightType.SPOT);
        }
        target.setIntensity(src.intensity);
        target.setHotSpot(src.hotSpot);
        target.setConstantAttenuation(src.constantAttenuation);
        target.setLinearAttenuation(src.linearAttenuation);
        target.setQuadraticAttenuation(src.quadraticAttenuation);
        // Lights are keyed by name, so a later light with the same name takes the slot under that
        // key.
        context.lightsByName.put(target.getName(), target);
    }
}
