package com.aspose.threed;

/**
 * An FBX shader binding table (group "BindingTable").
 */
class BindingTable extends A3DObject {
    public BindingTable(String name) {
        super(name);
    }
}
