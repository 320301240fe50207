package com.aspose.threed;

/**
 * A user-defined object, kept as node metadata; its group and type name say what it is.
 */
public class CustomObject extends A3DObject {
    String groupName;
    String typeName;

    public CustomObject() {
        this("");
    }

    public CustomObject(String name) {
        super(name);
    }
}
