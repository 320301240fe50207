package com.aspose.threed;

final class U3dViewResource extends MaterialRecord {
    ShapeParameters[] bones;

    public U3dViewResource() {
        this.bones = new ShapeParameters[0];
    }
}
