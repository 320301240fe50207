/*
 * Builds a hashable key from a glTF 2 mesh primitive, so primitives with the same getIndices
 * value, the same sorted attribute indices and the same KHR_draco_mesh_compression buffer view
 * compare equal. The constructor gathers these three values and caches the hash, and equals
 * compares the same three, so the two stay consistent.
 */
package com.aspose.threed;

import java.util.Arrays;
import java.util.HashMap;

final class MeshPrimitiveKey {
    private final int hash;

    public MeshPrimitiveKey(Gltf2Mesh.Primitive primitive) {
        skinIndex = -1;
        attributeIndices = null;
        dracoBufferView = -1;

        Object[] extRef = new Object[1];
        Object[] bufferViewRef = new Object[1];

        if (primitive.getIndices() != null)
            this.skinIndex = primitive.getIndices();
        this.attributeIndices = new int[primitive.getAttributes().size()];
        if (primitive.extensions != null
                && FileExtensions.tryGetValue(primitive.extensions, "KHR_draco_mesh_compression", extRef)
                && FileExtensions.tryGetValue((HashMap) extRef[0], "bufferView", bufferViewRef)) {
            this.dracoBufferView = FileExtensions.toNumber(bufferViewRef[0]).intValue();
        }
        int controller = 0;
        for (HashMap.Entry<String,Integer> i :primitive.getAttributes().entrySet()) {
            // A null attribute index is stored as -1. The array is then sorted, so equality
            // depends only on the index values, not on map order or attribute names.
            this.attributeIndices[controller++] = i.getValue() != null ? i.getValue() : -1;
        }
        Arrays.sort(this.attributeIndices);
        // Since + binds tighter than ^, this is hashList ^ (skinIndex + 1) ^ (dracoBufferView +
        // 1), so an absent value of -1 contributes 0.
        this.hash = ValueHelpers.hashList(ArrayConverter.toList(this.attributeIndices)) ^ this.skinIndex + 1 ^ this.dracoBufferView + 1;
    }

    @Override
    public final boolean equals(Object otherThing) {
        if(otherThing == this)
            return true;
        MeshPrimitiveKey obj;
        obj = otherThing instanceof MeshPrimitiveKey ? (MeshPrimitiveKey)otherThing : (MeshPrimitiveKey)null;
        if (obj == null)
            return false;
        if (obj.skinIndex != this.skinIndex)
            return false;
        if (obj.dracoBufferView != this.dracoBufferView)
            return false;
        if (this.attributeIndices.length != obj.attributeIndices.length)
            return false;
        for (int i = 0; i < this.attributeIndices.length; ++i) {
            if (this.attributeIndices[i] != obj.attributeIndices[i])
                return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    private int skinIndex = -1;
    private int[] attributeIndices = null;
    private int dracoBufferView = -1;
}
