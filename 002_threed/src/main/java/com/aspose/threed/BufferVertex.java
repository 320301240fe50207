/*
 * Presents one vertex record inside a ByteVertexStorage byte array. Vertex n occupies
 * declaration.size bytes starting at n * size, and each VertexField sits at its own offset within
 * that record. Comparison, equality and hashing work on the raw record bytes, toString decodes
 * each field for display, and the static write methods encode scalar, vector or integer element
 * values into a field. A field's dataType packs the component type in its high nibble (1 float, 2
 * double, 5 int in formatValues) and the component count in its low nibble.
 */
package com.aspose.threed;

final class BufferVertex extends Vertex {
    /**
     * Kept with its concrete type because the byte-level methods need buffer.data and
     * buffer.declaration; the inherited storage field is set to the same object.
     */
    private final ByteVertexStorage buffer;

    /**
     * index is the vertex number, not a byte offset; fieldOffset turns it into one.
     */
    BufferVertex(ByteVertexStorage buffer, int index) {
        this.buffer = buffer;
        this.storage = buffer;
        this.index = index;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        for (VertexField field : this.buffer.declaration) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // A null alias and an empty alias both fall back to the semantic name as the label.
            if (field.alias == null) {
                sb.append(field.semantic.toString());
            } else if (field.alias.length() != 0) {
                sb.append(field.alias);
            } else {
                sb.append(field.semantic.toString());
            }
            sb.append(" = ");
            formatValues(sb, field);
        }
        return sb.toString();
    }

    @Override
    public final int compareTo(Vertex obj) {
        int size = this.buffer.declaration.size;
        int myIndex = size * this.index;
        int otherIndex = size * obj.index;
        return ValueHelpers.compareBytes(this.buffer.data, myIndex, this.buffer.data, otherIndex, size);
    }

    @Override
    public final boolean equals(Object obj) {
        // Any object that is not a Vertex, including null, is unequal; otherwise equality means
        // the record bytes compare equal.
        Vertex other = obj instanceof Vertex ? (Vertex) obj : null;
        if (other == null) {
            return false;
        }
        return this.compareTo(other) == 0;
    }

    private String formatValues(StringBuilder sb, VertexField vertexField) {
        // Start of this field's first component. Components are then read back to back, advancing
        // 4 bytes per float or int and 8 per double.
        int index = this.index * this.buffer.declaration.size + vertexField.offset;
        int type = vertexField.dataType >> 4;
        int numberOfType = vertexField.dataType & 0xF;
        // Example: dataType 0x13 gives type 1 and count 3, so three floats print as (x, y, z); a
        // count of 0 adds no parentheses.
        if (numberOfType > 0) {
            sb.append("(");
        }
        if (type == 1) {
            for (int i = 0; i < numberOfType; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(ByteConverter.INSTANCE.readFloat(this.buffer.data, index));
                index += 4;
            }
        } else if (type == 2) {
            for (int i = 0; i < numberOfType; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(ByteConverter.INSTANCE.readDouble(this.buffer.data, index));
                index += 8;
            }
        } else if (type == 5) {
            for (int i = 0; i < numberOfType; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(ByteConverter.INSTANCE.readInt(this.buffer.data, index));
                index += 4;
            }
        } else {
            throw new IllegalStateException("Cannot convert vector4 to specified element type.");
        }
        if (numberOfType > 0) {
            sb.append(")");
        }
        return sb.toString();
    }

    private static int fieldOffset(ByteVertexStorage buffer, int index, VertexField field) {
        // Example: a 24-byte record, vertex 2 and field offset 12 give byte 60.
        return index * buffer.declaration.size + field.offset;
    }

    final void setScalar(VertexField field, double value, int i) {
        writeScalar(this.buffer, this.index, field, value, i);
    }

    /**
     * vector selects the component: it is shifted by 2 for 4-byte floats and by 3 for 8-byte
     * doubles, so component 2 of a float field is written at offset + 8. Any other component type
     * throws.
     */
    static void writeScalar(ByteVertexStorage buffer, int index, VertexField field, double value, int vector) {
        int offset = fieldOffset(buffer, index, field);
        int type = field.dataType >> 4;
        if (type == 1) {
            ByteConverter.INSTANCE.writeFloat(buffer.data, offset + (vector << 2), (float) value);
        } else if (type == 2) {
            ByteConverter.INSTANCE.writeDouble(buffer.data, offset + (vector << 3), value);
        } else {
            throw new IllegalStateException("Cannot convert vector4 to specified element type.");
        }
    }

    final void setVector(VertexField field, Vector4 value, int i) {
        // Always passes 3 channels, so at most x, y and z are written and a fourth component keeps
        // its old bytes.
        writeVector(this.buffer, this.index, field, new FVector4(value), 3);
    }

    static void writeVector(ByteVertexStorage buffer, int index, VertexField field, FVector4 vec, int channels) {
        int offset = fieldOffset(buffer, index, field);
        int type = field.dataType >> 4;
        int numberOfType = field.dataType & 0xF;
        if (numberOfType > channels) {
            numberOfType = channels;
        }
        if (type == 1) {
            // Cases fall through down to case 1, so case n writes components n down to 1; a
            // 4-float field with channels 2 writes y at +4 and x at +0.
            switch (numberOfType) {
                case 4:
                    ByteConverter.INSTANCE.writeFloat(buffer.data, offset + 12, vec.w);
                case 3:
                    ByteConverter.INSTANCE.writeFloat(buffer.data, offset + 8, vec.z);
                case 2:
                    ByteConverter.INSTANCE.writeFloat(buffer.data, offset + 4, vec.y);
                case 1:
                    ByteConverter.INSTANCE.writeFloat(buffer.data, offset, vec.x);
                    break;
            }
        } else if (type == 2) {
            switch (numberOfType) {
                case 4:
                    ByteConverter.INSTANCE.writeDouble(buffer.data, offset + 24, vec.w);
                case 3:
                    ByteConverter.INSTANCE.writeDouble(buffer.data, offset + 16, vec.z);
                case 2:
                    ByteConverter.INSTANCE.writeDouble(buffer.data, offset + 8, vec.y);
                case 1:
                    ByteConverter.INSTANCE.writeDouble(buffer.data, offset, vec.x);
                    break;
            }
        } else if (field.dataType == VertexFieldDataType.BYTE_VECTOR4) {
            int r = ((int) (vec.x * 255)) & 0xFF;
            int g = ((int) (vec.y * 255)) & 0xFF;
            int b = ((int) (vec.z * 255)) & 0xFF;
            int a = ((int) (vec.w * 255)) & 0xFF;
            int rgba = (a << 24) | (b << 16) | (g << 8) | r;
            ByteConverter.INSTANCE.writeInt(buffer.data, offset, rgba);
        } else {
            throw new IllegalStateException("Cannot convert vector4 to specified element type.");
        }
    }

    /**
     * Writes the element value for keyIndex into this vertex's field. With INDEX_TO_DIRECT,
     * keyIndex first picks an entry of the element's indices and that entry picks the data;
     * otherwise keyIndex picks the data directly.
     */
    static void writeElement(ByteVertexStorage buffer, int index, VertexField field, VertexElement element, int keyIndex) {
        int mappingIndex = keyIndex;
        if (element instanceof VertexElementFVector) {
            // Vector4
            VertexElementFVector elementV4 = (VertexElementFVector) element;
            if (elementV4.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                // An out-of-range keyIndex or mapped index leaves the field unchanged.
                if (keyIndex >= elementV4.indices.size()) {
                    return;
                }
                mappingIndex = elementV4.indices.values[keyIndex];
            }
            if (mappingIndex >= elementV4.data.size()) {
                return;
            }
            // The channel count is the field's byte size divided by 4, so a 12-byte field gives 3;
            // writeVector still limits it to the field's component count.
            int vector = field.size >> 2;
            writeVector(buffer, index, field, elementV4.data.getVector(mappingIndex), vector);
        } else if (element instanceof VertexElementDoublesTemplate) {
            // Single float
            VertexElementDoublesTemplate elementV1 = (VertexElementDoublesTemplate) element;
            if (elementV1.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                mappingIndex = elementV1.indices.values[keyIndex];
            }
            writeScalar(buffer, index, field, elementV1.data.data[mappingIndex], 0);
        } else if (element instanceof VertexElementIntsTemplate) {
            // scalar
            VertexElementIntsTemplate scalar = (VertexElementIntsTemplate) element;
            if (scalar.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                mappingIndex = scalar.indices.values[keyIndex];
            }
            int value = scalar.data.values[mappingIndex];
            int offset = fieldOffset(buffer, index, field);
            // The int is stored at the width the field declares, and narrower widths keep only the
            // low bits, so 300 written as INT8 stores 44.
            if (field.dataType == VertexFieldDataType.INT16) {
                ByteConverter.INSTANCE.writeShort(buffer.data, offset, (short) value);
            } else if (field.dataType == VertexFieldDataType.INT32) {
                ByteConverter.INSTANCE.writeInt(buffer.data, offset, value);
            } else if (field.dataType == VertexFieldDataType.INT64) {
                ByteConverter.INSTANCE.writeLong(buffer.data, offset, (long) value);
            } else if (field.dataType == VertexFieldDataType.INT8) {
                buffer.data[offset] = (byte) value;
            } else {
                throw new IllegalStateException("Unsupported data type");
            }
        } else {
            // Elements of other classes are handled by element type. A visibility flag is stored
            // as the int 1 or 0, and user data or any other type writes nothing.
            switch (element.elementType) {
                case UV:
                    if (true) {
                        VertexElementFVector elementUv = (VertexElementFVector) element;
                        if (elementUv.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                            mappingIndex = elementUv.indices.values[keyIndex];
                        }
                        int vectorCount = field.size >> 2;


                        if (mappingIndex < elementUv.data.size()) {
                            writeVector(buffer, index, field, elementUv.data.getVector(mappingIndex), vectorCount);
                        }
                    }
                    break;
                case VISIBILITY:
                    if (true) {
                        VertexElementTemplate<Boolean> elementVisibility = (VertexElementTemplate<Boolean>) element;
                        if (elementVisibility.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                            mappingIndex = elementVisibility.indices.values[keyIndex];
                        }
                        int value = (boolean) elementVisibility.data.elements[mappingIndex] ? 1 : 0;
                        ByteConverter.INSTANCE.writeInt(buffer.data, fieldOffset(buffer, index, field), value);
                    }
                    break;
                case USER_DATA:
                    break;
            }
        }
    }

    @Override
    public final int hashCode() {
        int size = this.buffer.declaration.size;
        int offset = size * this.index;
        return (int) ValueHelpers.hash64(this.buffer.data, offset, size);
    }
}
