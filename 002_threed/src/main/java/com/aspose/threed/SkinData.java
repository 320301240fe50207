/*
 * Models a glTF skin: the joint names, a bind shape matrix and the id of the inverse bind
 * matrices. writeTo emits these as one JSON object. loadFields reads them back from a parsed field
 * map, filling the existing matrix and joint list in place and the string through a one-element
 * array seeded with its current value.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The skin node of GLTF.
 */
class SkinData extends GltfExtension {
    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeList(writer, "jointNames", this.jointNames);
        writeValue(writer, "bindShapeMatrix", this.bindShapeMatrix);
        writeString(writer, "inverseBindMatrices", this.inverseBindMatrices);
        writeExtensions(writer);
        writer.endObject();
    }

    private Matrix4 bindShapeMatrix = new Matrix4();
    private String inverseBindMatrices;
    private ArrayList<String> jointNames;

    /**
     * Create a skin node with an identity bind shape matrix and no joints.
     */
    public SkinData(){
        // loadFields passes the matrix and the list to their readers without assigning a result,
        // so both must exist before any load.
        bindShapeMatrix = new Matrix4(1.0 , 0.0 , 0.0 , 0.0 ,
                0.0 , 1.0 , 0.0 , 0.0 ,
                0.0 , 0.0 , 1.0 , 0.0 ,
                0.0 , 0.0 , 0.0 , 1.0);
        jointNames = new ArrayList<String>();
    }

    @Override
    public final void loadFields(HashMap<String, Object> fields) {
        String[] _inverseBindMatrices = new String[1];
        super.loadFields(fields);
        ExtensibleProperty.readMatrix(fields, "bindShapeMatrix", this.bindShapeMatrix);
        _inverseBindMatrices[0] = this.inverseBindMatrices;
        ExtensibleProperty.readString(fields, "inverseBindMatrices", _inverseBindMatrices);
        this.inverseBindMatrices = _inverseBindMatrices[0];
        ExtensibleProperty.readStringList(fields, "jointNames", this.jointNames);
        loadName(fields);
    }
}
