package com.aspose.threed;

final class U3dViewResource extends U3dResource {
    U3dRenderPass[] bones;

    public U3dViewResource() {
        this.bones = new U3dRenderPass[0];
    }
}
