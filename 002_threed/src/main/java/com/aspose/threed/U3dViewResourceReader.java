package com.aspose.threed;

import java.util.ArrayList;

final class U3dViewResourceReader implements U3dBlockReader {
    @Override
    public final void load(U3dLoadContext context, PropertyGroup group) {
        U3dBinaryReader reader = context.header.openReader(group);
        U3dViewResource shape = new U3dViewResource();
        shape.name = reader.readString();
        int modifier = reader.readInt();
        if (modifier < 0) {
            throw new IllegalStateException("Invalid bone count");
        }
        ArrayList<U3dRenderPass> bones = new ArrayList<U3dRenderPass>();
        for (int i = 0; i < (0xffffffffL & (long) modifier); ++i) {
            U3dRenderPass bone = new U3dRenderPass();
            bones.add(bone);
            bone.name = reader.readString();
            bone.lowerBound = reader.readInt();
            bone.upperBound = reader.readInt();
            bone.position.copyFrom(reader.readVector4());
            bone.offset = reader.readFloat();
            bone.tolerance = reader.readFloat();
        }
        shape.renderPasses = bones.toArray(new U3dRenderPass[0]);
        context.viewsByName.put(shape.name, shape);
    }
}
