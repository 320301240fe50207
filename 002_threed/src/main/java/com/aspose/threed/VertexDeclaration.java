/*
 * Describes the byte layout of one vertex as an ordered list of typed fields, each with a
 * semantic, a per-semantic index, a byte offset and a size. addField checks the data type against
 * the semantic and picks a free index from a 64-bit mask kept per semantic in the entries array.
 * It places the field at the running byte total held in size. seal requires a position field when
 * any fields exist, sorts the fields and caches a hash; after that, addField and clear throw.
 * hashCode seals implicitly, and fromGeometry builds an unsealed declaration from a geometry's
 * vertex elements, with position first.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class represents the vertex declaration
 */
public final class VertexDeclaration implements Comparable<VertexDeclaration>, Iterable<VertexField> {
    /**
     * Running byte total of all added fields; it doubles as the offset given to the next field
     * added.
     */
    int size;
    /**
     * Set only by seal and never cleared, so sealing cannot be undone.
     */
    private boolean sealed;
    ArrayList<VertexField> fields;

    /**
     * Bookkeeping for one semantic: bit i of indexMask is set once index i is taken, and count is
     * how many fields use that semantic.
     */
    static final class SemanticSlot implements Struct, Serializable {
        long indexMask;
        int count;
        final static long serialVersionUID = 1871652232L;

        public SemanticSlot() {
        }

        /**
         * Copy constructor used by clone, so the clone shares no state with the source.
         */
        private SemanticSlot(SemanticSlot src) {
            indexMask = src.indexMask;
            count = src.count;
        }

        @Override
        public final int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(indexMask);
            builder.append(count);
            return builder.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof SemanticSlot)) {
                return false;
            }
            SemanticSlot o = (SemanticSlot) obj;
            if (indexMask != o.indexMask) {
                return false;
            }
            if (count != o.count) {
                return false;
            }
            return true;
        }

        @Override
        public final Object clone() {
            return new SemanticSlot(this);
        }

        @Override
        public final void copyFrom(Object f) {
            // A non-SemanticSlot argument fails the cast; a null argument leaves this slot
            // unchanged.
            SemanticSlot other = (SemanticSlot) f;
            SemanticSlot i = this;
            if (other != null) {
                i.indexMask = other.indexMask;
                i.count = other.count;
            }
        }
    }

    /**
     * createArray fills every slot with a fresh instance, so arrays from this factory hold no null
     * entries; copyOf copies each element through Struct.byVal.
     */
    public static final ArrayFactory<VertexDeclaration.SemanticSlot> semanticSlotFactory = new ArrayFactory<VertexDeclaration.SemanticSlot>() {
        @Override
        public final Object createArray(int k) {
            VertexDeclaration.SemanticSlot[] semanticSlots = new VertexDeclaration.SemanticSlot[k];
            for (int i = 0; i < semanticSlots.length; i++) {
                semanticSlots[i] = new VertexDeclaration.SemanticSlot();
            }
            return semanticSlots;
        }

        @Override
        public final Class<VertexDeclaration.SemanticSlot> elementType() {
            return VertexDeclaration.SemanticSlot.class;
        }

        @Override
        public final Object newElement() {
            return new VertexDeclaration.SemanticSlot();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            VertexDeclaration.SemanticSlot[] semanticSlots = new VertexDeclaration.SemanticSlot[source.length];
            for (int i = 0; i < source.length; i++) {
                semanticSlots[i] = Struct.byVal((VertexDeclaration.SemanticSlot) source[i]);
            }
            return semanticSlots;
        }
    };
    /**
     * One slot per semantic, indexed by VertexFieldSemantic.ordinal(); a semantic with an ordinal
     * of 15 or more would index past the array.
     */
    private SemanticSlot[] entries = (SemanticSlot[]) semanticSlotFactory.create(15);
    /**
     * Cached by seal and returned by hashCode; it stays 0 until the declaration is sealed.
     */
    private int hash;

    /**
     * Compares semantics by identity and returns the first match in the current list order, or
     * null. With two UV fields it returns whichever comes first, which after seal is the sorted
     * order.
     */
    final VertexField findField(VertexFieldSemantic semantic) {
        for (VertexField f : fields) {
            if (f.semantic == semantic) {
                return f;
            }
        }
        return null;
    }


    /**
     * Check if current vertex declaration is sealed.<br/>
     * After VertexDeclaration is sealed, it cannot be modified anymore and a copy is required.
     *
     * @return true if the vertex declaration is sealed.
     * @see VertexDeclaration#addField(int,com.aspose.threed.VertexFieldSemantic)
     * @see VertexDeclaration#addField(int,com.aspose.threed.VertexFieldSemantic,int)
     * @see VertexDeclaration#addField(int,com.aspose.threed.VertexFieldSemantic,int,String)
     */
    public final boolean getSealed() {
        return sealed;
    }

    /**
     * Get the number of fields
     *
     * @return The number of fields
     */
    public final int getCount() {
        return fields.size();
    }

    /**
     * Get VertexField object by a specific index
     *
     * @param index The index of a vertex field
     * @return VertexField object at specific index
     * @see VertexField
     */
    public final VertexField get(int index) {
        return fields.get(index);
    }

    /**
     * Seal current vertex declaration to make it immutable.
     */
    final void seal() {
        if (sealed) {
            return;
        }
        // An empty declaration may be sealed, but a non-empty one without a position field throws,
        // and sealed then stays false.
        if (entries[VertexFieldSemantic.POSITION.ordinal()].count == 0 && getCount() != 0) {
            throw new IllegalStateException("Position entry is required in the declaration");
        }
        sealed = true;
        // Sorting happens before hashing, so the hash depends on the sorted order. Offsets keep
        // the values assigned in addField and are not recomputed here.
        Collections.sort(fields);
        hash = 0;
        // Polynomial hash over the field hashes: fields hashing to 5 and then 7 give 0*31+5=5,
        // then 5*31+7=162.
        for (int i = 0; i < fields.size(); i++) {
            hash = hash * 31 + fields.get(i).hashCode();
        }
    }

    /**
     * Remove all added <tt>VertexField</tt> from the declaration
     */
    public final void clear() {
        // Every slot is replaced with a new one, which resets all index masks and counts.
        // Resetting size makes the next added field start at offset 0.
        checkNotSealed();
        fields.clear();
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new SemanticSlot();
        }
        size = 0;
    }

    private void checkNotSealed() {
        if (sealed) {
            throw new IllegalStateException("The vertex declaration cannot be modified after sealed");
        }
    }

    /**
     * Add a new field into the declaration
     *
     * @param dataType  The field type
     * @param semantic  The field semantic
     * @param index     The field index
     * @param alias     The name of the user-defined vertex field, necessary only when the semantic specified is VertexFieldSemantic.USER_DATA
     * @return The <tt>VertexField</tt> object whose index is <tt>index</tt>
     * @see VertexField
     */
    public final VertexField addField(int dataType, VertexFieldSemantic semantic, int index, String alias) {
        checkNotSealed();
        // Boxed so that null can mark a rejected data type/semantic pair in the switch below.
        Integer type = dataType;
        switch (semantic) {
            case NORMAL:
            case BINORMAL:
            case TANGENT:
            case SPECULAR:
            case POSITION:
            case MORPH_POSITION:
            case MORPH_NORMAL:
                // Direction- and position-like semantics accept 2-, 3- or 4-component vectors in
                // either float or double form.
                if (dataType != VertexFieldDataType.F_VECTOR2 && dataType != VertexFieldDataType.F_VECTOR3 && dataType != VertexFieldDataType.F_VECTOR4
                        && dataType != VertexFieldDataType.VECTOR2 && dataType != VertexFieldDataType.VECTOR3 && dataType != VertexFieldDataType.VECTOR4) {
                    type = null;
                }
                break;
            case VERTEX_COLOR:
                type = VertexFieldDataType.BYTE_VECTOR4;
                break;
            case UV:
                // UV accepts only 2- or 3-component vectors, float or double.
                if (dataType != VertexFieldDataType.F_VECTOR2 && dataType != VertexFieldDataType.F_VECTOR3 && dataType != VertexFieldDataType.VECTOR2 && dataType != VertexFieldDataType.VECTOR3) {
                    type = null;
                }
                break;
            case VERTEX_CREASE:
            case EDGE_CREASE:
            case WEIGHT:
                if (dataType != VertexFieldDataType.DOUBLE && dataType != VertexFieldDataType.FLOAT) {
                    type = null;
                }
                break;
            case VISIBILITY:
                if (dataType != VertexFieldDataType.INT32) {
                    type = null;
                }
                break;
            case USER_DATA:
                // User data accepts INT32, INT16, FLOAT, DOUBLE, F_VECTOR4 or VECTOR4.
                if (dataType == VertexFieldDataType.INT32 || dataType == VertexFieldDataType.INT16) {
                    type = dataType;
                } else if (dataType == VertexFieldDataType.FLOAT || dataType == VertexFieldDataType.DOUBLE || dataType == VertexFieldDataType.F_VECTOR4 || dataType == VertexFieldDataType.VECTOR4) {
                    type = dataType;
                } else {
                    type = null;
                }
                break;
            default:
                // Any semantic not listed above is rejected.
                type = null;
                break;
        }
        if (type == null) {
            throw new IllegalStateException(String.format("Unsupported field type '%s' semantic '%s'", Integer.toString(dataType), semantic.toString()));
        }
        int semanticIndex = semantic.ordinal();
        int unassignedIndex = index;
        // An index of -1 asks for the lowest free index. With indexMask 0b101 (indices 0 and 2
        // taken), the loop picks 1. If all 64 bits are set, unassignedIndex stays -1 and the call
        // throws.
        if (index == -1) {
            for (int i = 0; i < 64; i++) {
                if ((entries[semanticIndex].indexMask & (1L << i)) == 0) {
                    unassignedIndex = i;
                    break;
                }
            }
            if (unassignedIndex == -1) {
                throw new IllegalStateException(String.format("Too much fields for semantic %s", semantic));
            }
        } else if ((entries[semanticIndex].indexMask & (1L << index)) != 0) {
            // An explicit index already used by this semantic is rejected, even if the data type
            // differs.
            throw new IllegalStateException(String.format("Index %d for semantic %s has been already defined", index, semantic));
        }
        // Only one position field is allowed, whatever index was requested.
        if (semantic == VertexFieldSemantic.POSITION && entries[semanticIndex].count > 0) {
            throw new IllegalStateException("Position field is already defined");
        }
        VertexField field = new VertexField();
        field.dataType = dataType;
        field.semantic = semantic;
        field.alias = alias;
        field.index = unassignedIndex;
        // The field starts where the previous fields end. Adding POSITION as F_VECTOR3 (12 bytes)
        // and then NORMAL as VECTOR3 (24 bytes) gives offsets 0 and 12 and a total size of 36.
        field.offset = this.size;
        // Sizes in bytes: float variants use 4 bytes per component and double variants use 8.
        switch (dataType) {
            case VertexFieldDataType.FLOAT:
                field.size = Float.BYTES;
                break;
            case VertexFieldDataType.F_VECTOR2:
                field.size = Float.BYTES * 2;
                break;
            case VertexFieldDataType.F_VECTOR3:
                field.size = Float.BYTES * 3;
                break;
            case VertexFieldDataType.F_VECTOR4:
                field.size = Float.BYTES * 4;
                break;
            case VertexFieldDataType.BYTE_VECTOR4:
                field.size = 4;
                break;
            case VertexFieldDataType.INT16:
                field.size = 2;
                break;
            case VertexFieldDataType.INT32:
                field.size = 4;
                break;
            case VertexFieldDataType.INT64:
                field.size = 8;
                break;
            case VertexFieldDataType.DOUBLE:
                field.size = Double.BYTES;
                break;
            case VertexFieldDataType.VECTOR2:
                field.size = Double.BYTES * 2;
                break;
            case VertexFieldDataType.VECTOR3:
                field.size = Double.BYTES * 3;
                break;
            case VertexFieldDataType.VECTOR4:
                field.size = Double.BYTES * 4;
                break;
            default:
                // Any data type code without a size listed here throws.
                throw new UnsupportedOperationException("Unsupported data type");
        }
        // Every throw in this method comes before these updates, so a rejected call leaves size,
        // fields and entries unchanged.
        this.size += field.size;
        fields.add(field);
        entries[semanticIndex].count++;
        entries[semanticIndex].indexMask |= (1L << unassignedIndex);
        return field;
    }

    /**
     * Add a field with specific data type and semantic
     *
     * @param dataType The field data type
     * @param semantic The field semantic
     * @return The VertexField object added
     * @see VertexField
     */
    public final VertexField addField(int dataType, VertexFieldSemantic semantic) {
        // Passing -1 makes addField choose the lowest unused index for this semantic.
        return addField(dataType, semantic, -1, (String) null);
    }

    /**
     * Add a field with specific data type, semantic and index
     *
     * @param dataType The field data type
     * @param semantic The field semantic
     * @param index    The field index
     * @return The VertexField object added
     * @see VertexField
     */
    public final VertexField addField(int dataType, VertexFieldSemantic semantic, int index) {
        // An explicit index without an alias; it throws if that index is already taken for the
        // semantic.
        return addField(dataType, semantic, index, (String) null);
    }

    /**
     * Create a vertex declaration from an instance of geometry.
     *
     * @param geometry   The geometry which contains all vertex elements.
     * @param useFloat   true to use float field types, false to use double field types.
     * @return           The vertex declaration created from specific geometry.
     */
    public static VertexDeclaration fromGeometry(Geometry geometry, boolean useFloat) {
        // Position is always added first, so it sits at offset 0. Other fields follow in
        // vertex-element order, and repeats of a semantic get indices 0, 1 and so on. Element
        // types with no case below add nothing, and the result is not sealed.
        VertexDeclaration vd = new VertexDeclaration();
        //create fields
        int vecFormat = useFloat ? VertexFieldDataType.F_VECTOR3 : VertexFieldDataType.VECTOR3;
        int vec2Format = useFloat ? VertexFieldDataType.F_VECTOR2 : VertexFieldDataType.VECTOR2;
        int vec4Format = useFloat ? VertexFieldDataType.F_VECTOR4 : VertexFieldDataType.VECTOR4;
        int valueFormat = useFloat ? VertexFieldDataType.FLOAT : VertexFieldDataType.DOUBLE;
        // useFloat chooses between the float and double variant of every format used below, except
        // vertex color, which is always BYTE_VECTOR4.
        vd.addField(vecFormat, VertexFieldSemantic.POSITION);
        for (VertexElement ve : geometry.getVertexElements()) {
            switch (ve.elementType) {
                case TANGENT:
                    vd.addField(vecFormat, VertexFieldSemantic.TANGENT);
                    break;
                case BINORMAL:
                    vd.addField(vecFormat, VertexFieldSemantic.BINORMAL);
                    break;
                case NORMAL:
                    vd.addField(vecFormat, VertexFieldSemantic.NORMAL);
                    break;
                case UV:
                    // A UV element with no data adds no field.
                    if (ve.hasData()) {
                        vd.addField(vec2Format, VertexFieldSemantic.UV);
                    }
                    break;
                case VERTEX_CREASE:
                    vd.addField(valueFormat, VertexFieldSemantic.VERTEX_CREASE);
                    break;
                case EDGE_CREASE:
                    vd.addField(valueFormat, VertexFieldSemantic.EDGE_CREASE);
                    break;
                case SPECULAR:
                    vd.addField(vec4Format, VertexFieldSemantic.SPECULAR);
                    break;
                case WEIGHT:
                    vd.addField(valueFormat, VertexFieldSemantic.WEIGHT);
                    break;
                case VERTEX_COLOR:
                    vd.addField(VertexFieldDataType.BYTE_VECTOR4, VertexFieldSemantic.VERTEX_COLOR);
                    break;
                case USER_DATA:
                    // The cast expects every USER_DATA element to be a VertexElementUserData.
                    VertexElementUserData u = (VertexElementUserData) ve;
                    if (u.getData() == null || u.getName() == null || u.getName().length() == 0) {
                        // Skips user data that has no array or no non-empty name; the name becomes
                        // the field alias.
                        continue;
                    }
                    Object arr = u.getData();
                    // Integer arrays map to INT32. Float and double arrays both map to
                    // valueFormat, so useFloat decides their width rather than the array's element
                    // type. Arrays of any other type add no field.
                    if (arr instanceof int[] || arr instanceof Integer[]) {
                        vd.addField(VertexFieldDataType.INT32, VertexFieldSemantic.USER_DATA, -1, u.getName());
                    } else if (arr instanceof float[] || arr instanceof Float[]) {
                        vd.addField(valueFormat, VertexFieldSemantic.USER_DATA, -1, u.getName());
                    } else if (arr instanceof double[] || arr instanceof Double[]) {
                        vd.addField(valueFormat, VertexFieldSemantic.USER_DATA, -1, u.getName());
                    } else if (arr instanceof Vector4[]) {
                        vd.addField(vec4Format, VertexFieldSemantic.USER_DATA, -1, u.getName());
                    }
                    break;
            }
        }
        return vd;
    }

    /**
     * Maps a field semantic to its vertex element type. POSITION leaves the switch and throws, as
     * does any semantic not listed, such as MORPH_POSITION.
     */
    static VertexElementType toElementType(VertexFieldSemantic semantic) {
        switch (semantic) {
            case POSITION:
                break;
            case NORMAL:
                return VertexElementType.NORMAL;
            case TANGENT:
                return VertexElementType.TANGENT;
            case BINORMAL:
                return VertexElementType.BINORMAL;
            case SPECULAR:
                return VertexElementType.SPECULAR;
            case VERTEX_COLOR:
                return VertexElementType.VERTEX_COLOR;
            case UV:
                return VertexElementType.UV;
            case VERTEX_CREASE:
                return VertexElementType.VERTEX_CREASE;
            case EDGE_CREASE:
                return VertexElementType.EDGE_CREASE;
            case WEIGHT:
                return VertexElementType.WEIGHT;
            case USER_DATA:
                return VertexElementType.USER_DATA;
            case VISIBILITY:
                return VertexElementType.VISIBILITY;
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Get the total size information about all defined fields.
     */
    public final int getSize() {
        return this.size;
    }

    @Override
    public final int compareTo(VertexDeclaration other) {
        // Fields are compared pairwise with VertexField.compareTo; the first difference decides.
        // If one list is a prefix of the other, the shorter one sorts first: [A] against [A,B]
        // ends in compare(1,2), which is negative.
        int c = Math.min(fields.size(), other.fields.size());
        int diff;
        for (int i = 0; i < c; i++) {
            if ((diff = fields.get(i).compareTo(other.fields.get(i))) != 0) {
                return diff;
            }
        }
        return Integer.compare(fields.size(), other.fields.size());
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Data types print as their integer codes, not as names.
        builder.append(String.format("%d bytes", this.size));
        for (VertexField field : fields) {
            builder.append(String.format(", %s : %d", field.semantic, field.dataType));
        }
        return builder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        // Fields are compared position by position, so order matters. An unsealed declaration is
        // compared in insertion order, and equals does not seal, unlike hashCode.
        VertexDeclaration vd = (obj instanceof VertexDeclaration) ? (VertexDeclaration) obj : null;
        if (vd == null) {
            return false;
        }
        if (vd.fields.size() != this.fields.size()) {
            return false;
        }
        for (int i = 0; i < vd.fields.size(); i++) {
            if (!vd.fields.get(i).equals(this.fields.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Constructor of VertexDeclaration
     */
    public VertexDeclaration() {
        try {
            fields = new ArrayList<VertexField>();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public final int hashCode() {
        // Calling hashCode seals the declaration as a side effect. After that, addField and clear
        // throw, and the field list is sorted. A non-empty declaration without a position field
        // throws here.
        if (!sealed) {
            seal();
        }
        return hash;
    }

    @Override
    public final Iterator<VertexField> iterator() {
        // Iterates the live list: insertion order before sealing, sorted order after.
        return fields.iterator();
    }
}
