/*
 * Holds one glTF skin: an optional inverse bind matrices index, an optional skeleton index and the
 * list of joint node indices. loadFields reads these from the parsed property map, and writeTo
 * writes them back with the name and extensions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class GltfSkin extends GltfObject {
    private Integer inverseBindMatrices;
    private ArrayList<Integer> joints;
    private Integer skeleton;

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeOptional(writer, "inverseBindMatrices", this.inverseBindMatrices);
        writeOptional(writer, "skeleton", this.skeleton);
        writeListIfNotEmpty(writer, "joints", this.joints);
        writeString(writer, "name", getName());
        writeExtensions(writer);
        writer.endObject();
    }

    /**
     * Both indices start as null, so writeOptional receives null for a skin that never set them;
     * joints starts empty.
     */
    public GltfSkin() {
        this.inverseBindMatrices = null;
        this.joints = new ArrayList<Integer>();
        this.skeleton = null;
    }

    public final Integer getInverseBindMatrices() {
        return this.inverseBindMatrices;
    }

    public final ArrayList<Integer> getJoints() {
        return this.joints;
    }

    @Override
    public final void loadFields(HashMap<String, Object> allProperties) {
        // Boxed arrays let a null seed pass into readIntBoxed, which an int array could not hold.
        Integer[] inverseBindMatricesRef = new Integer[1];
        Integer[] skeletonRef = new Integer[1];
        super.loadFields(allProperties);
        inverseBindMatricesRef[0] = this.inverseBindMatrices;
        ExtensibleProperty.readIntBoxed(allProperties, "inverseBindMatrices", inverseBindMatricesRef);
        this.inverseBindMatrices = inverseBindMatricesRef[0];
        ExtensibleProperty.readIntList(allProperties, "joints", this.joints);
        skeletonRef[0] = this.skeleton;
        ExtensibleProperty.readIntBoxed(allProperties, "skeleton", skeletonRef);
        this.skeleton = skeletonRef[0];
        loadName(allProperties);
    }
}
