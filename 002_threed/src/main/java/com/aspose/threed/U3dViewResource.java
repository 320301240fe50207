package com.aspose.threed;

final class U3dViewResource extends MaterialRecord {
    U3dRenderPass[] bones;

    public U3dViewResource() {
        this.bones = new U3dRenderPass[0];
    }
}
