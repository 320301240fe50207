/*
 * Plain fields for a U3D light as LightReader reads them, with defaults for a white point light
 * that casts light and shadows.
 */
package com.aspose.threed;

final class U3dLightResource extends U3dResource {
    int flags;

    int type;

    FVector3 color = new FVector3();

    float constantAttenuation = 1.0f;

    float linearAttenuation = 0.0f;

    float quadraticAttenuation = 0.0f;

    float hotSpot = 180f;

    float intensity = 1f;

    public U3dLightResource() {
        super();
        // Bit 0 set; LightReader treats this bit as casting light and shadows.
        flags = 0x1;
        type = 2;
        // Replaces the field's zero-initialised vector with white.
        color = new FVector3(1, 1, 1);
    }
}
