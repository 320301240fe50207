/*
 * Reads a view block into a U3dViewResource: a name, a pass count, then that many passes, and
 * stores the view in viewsByName under its name.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class U3dViewResourceReader implements U3dBlockReader {
    @Override
    public final void load(U3dLoadContext context, PropertyGroup group) {
        U3dBinaryReader reader = context.header.openReader(group);
        U3dViewResource view = new U3dViewResource();
        view.name = reader.readString();
        int passCount = reader.readInt();
        if (passCount < 0) {
            throw new IllegalStateException("Invalid bone count");
        }
        ArrayList<U3dRenderPass> passes = new ArrayList<U3dRenderPass>();
        // passCount is known to be non-negative here, so the unsigned mask leaves it unchanged; a
        // count of 3 runs 3 times.
        for (int i = 0; i < (0xffffffffL & (long) passCount); ++i) {
            U3dRenderPass pass = new U3dRenderPass();
            passes.add(pass);
            pass.name = reader.readString();
            pass.lowerBound = reader.readInt();
            pass.upperBound = reader.readInt();
            // Pass fields are read in the order U3dViewResourceWriter writes them.
            pass.position.copyFrom(reader.readVector4());
            pass.offset = reader.readFloat();
            pass.tolerance = reader.readFloat();
        }
        view.renderPasses = passes.toArray(new U3dRenderPass[0]);
        context.viewsByName.put(view.name, view);
    }
}
