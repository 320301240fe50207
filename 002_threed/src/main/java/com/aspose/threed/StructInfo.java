/*
 * Describes one SDNA struct: its position in the STRC list, its type, its fields in declaration
 * order and its total byte size. findField builds a name-to-field map on first use and reuses it
 * afterwards; names are stored without array brackets but with any leading '*', so a pointer field
 * is looked up as, for example, "*next". A repeated name maps to the later field. kind is only
 * stored and returned here.
 */
package com.aspose.threed;

import java.util.HashMap;

/**
 * Holds information about a C/C++ structure: it's name, size and fields.
 */
final class StructInfo {
    private TypeInfo type;
    private int kind;
    private DnaField[] fields;
    private int size;
    private int index;
    private HashMap<String, DnaField> fieldsByName;

    public final TypeInfo getType() {
        return type;
    }

    public final int getKind() {
        return kind;
    }

    public final void setKind(int value) {
        kind = value;
    }

    public final String getTypeName() {
        return type.name;
    }

    public final int getSize() {
        return size;
    }

    public final int getIndex() {
        return index;
    }

    public StructInfo(int index, TypeInfo type, DnaField[] fields, int size) {
        this.index = index;
        this.type = type;
        this.fields = fields;
        this.size = size;
    }

    /**
     * Returns null for an unknown name.
     */
    private DnaField lookupField(String name) {
        DnaField[] field = new DnaField[]{null};
        if (fieldsByName == null) {
            fieldsByName = new HashMap<String, DnaField>();
            for (int i = 0; i < fields.length; i++) {
                fieldsByName.put(fields[i].getName(), fields[i]);
            }
        }
        if (PathUtils.tryGet(fieldsByName, name, field)) {
            return field[0];
        } else {
            return null;
        }
    }

    /**
     * Searches for field with specified name.
     */
    public final DnaField findField(String name) {
        return lookupField(name);
    }

    @Override
    public final String toString() {
        return getTypeName();
    }
}
