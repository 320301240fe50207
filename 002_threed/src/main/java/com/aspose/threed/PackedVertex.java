/*
 * A vertex that exists only as an index into a FloatVertexStorage; equality, ordering, hashing and
 * printing all read its components straight from the storage's float array. The declaration's size
 * is a byte count, so shifting right by 2 turns it into a float count, and index times size into a
 * float offset.
 */
package com.aspose.threed;

final class PackedVertex extends Vertex {
    public PackedVertex(FloatVertexStorage refer, int index) {
        this.storage = refer;
        this.index = index;
    }

    /**
     * Orders vertices by their floats, with the first difference deciding. A NaN component
     * compares neither greater nor smaller and is skipped as equal, and -0.0 equals 0.0.
     */
    @Override
    public int compareTo(Vertex other) {
        // Example: a 24-byte declaration gives 6 floats per vertex, and index 3 starts at float
        // 18.
        int componentCount = this.storage.declaration.size >> 2;
        int selfOffset = (storage.declaration.size * index) >> 2;
        int otherOffset = (storage.declaration.size * other.index) >> 2;
        float[] floats = (((FloatVertexStorage) this.storage)).data;
        for (int i = 0; i < componentCount; i++) {
            if (floats[selfOffset + i] > floats[otherOffset + i])
                return 1;
            if (floats[selfOffset + i] < floats[otherOffset + i])
                return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Any Vertex whose components compare equal counts as equal; null and non-Vertex objects
        // do not.
        Vertex vertex = obj instanceof Vertex ? (Vertex) obj : null;
        if (vertex == null) return false;
        if (this.compareTo(vertex) == 0) return true;
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        VertexDeclaration dcl = this.storage.declaration;
        FloatVertexStorage vs = (FloatVertexStorage) this.storage;
        int itemSize = vs.declaration.size;
        int xOffset = itemSize * this.index >> 2;
        for (VertexField field : dcl) {
            if (sb.length() > 0) sb.append(", ");
            // A field's non-empty alias labels it; otherwise the text of its semantic is used.
            if (field.alias != null && field.alias.length() != 0) {
                sb.append(field.alias);
            } else {
                sb.append(field.semantic.toString());
            }
            sb.append(" = ");
            // The low 4 bits of the data type give the component count, and fields with more than
            // one component are printed in parentheses. xOffset keeps advancing across fields, so
            // fields are read as consecutive floats.
            int componentCount = field.getDataType() & 0x0f;
            if (componentCount > 1) sb.append("(");
            for (int i = 0; i < componentCount; i++, xOffset++) {
                if (i > 0) sb.append(",");
                sb.append(vs.data[xOffset]);
            }
            if (componentCount > 1) sb.append(")");

        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        int result = 0;
        int componentCount = this.storage.declaration.size >> 2;
        int selfOffset = (storage.declaration.size * index) >> 2;
        float[] floats = (((FloatVertexStorage) this.storage)).data;
        for (int i = 0; i < componentCount; i++) {
            float f = floats[selfOffset + i];
            // -0.0 is folded into 0.0 so that it hashes like 0.0, matching compareTo, which treats
            // the two as equal; each component is mixed in with multiplier 13.
            result = result * 13 + Float.floatToIntBits(f == 0.0f ? 0.0f : f);
        }
        return result;
    }
}
