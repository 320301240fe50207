/*
 * Describes one SDNA struct field: its name without array brackets, its type, a byte size covering
 * all array elements, and its offset within the struct. slice cuts exactly those bytes from a
 * struct's data, and BlendFileParser's readers use getOffset and getDims to decode values.
 */
package com.aspose.threed;

final class DnaField {
    private String name;
    private TypeInfo type;
    private int size;
    private int offset;
    private int[] dims;

    public final String getName() {
        return name;
    }

    public final TypeInfo getType() {
        return type;
    }

    public final int getOffset() {
        return offset;
    }

    public final int[] getDims() {
        return dims;
    }

    public DnaField(String name, TypeInfo type, int size, int offset, int flag, int[] dims) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.offset = offset;
        // Dimensions are kept only when flag bit 2 (array) is set; otherwise getDims returns null.
        if ((flag & 2) == 2) {
            this.dims = dims;
        }
    }

    public final ByteSlice slice(ByteSlice data) {
        return data.subSlice(this.offset, this.size);
    }

    @Override
    public final String toString() {
        // Rebuilds the declaration, such as "float mat[4][4]"; pointer names keep their '*'.
        StringBuilder builder;
        (builder = new StringBuilder()).append(type.name);
        builder.append(" ");
        builder.append(name);
        if (dims != null) {
            for (int i = 0; i < dims.length; i++) {
                builder.append('[');
                builder.append(dims[i]);
                builder.append(']');
            }
        }
        return builder.toString();
    }
}
