package com.aspose.threed;

final class SkinData2 extends MaterialRecord {
    ShapeParameters[] bones;

    public SkinData2() {
        this.bones = new ShapeParameters[0];
    }
}
