/*
 * Holds one glTF scene as the list of its node indices. loadFields fills that list in place and
 * reads the name, while writeTo emits the nodes and extensions but no name.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class GltfScene extends GltfObject {
    private ArrayList<Integer> nodes;

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeListIfNotEmpty(writer, "nodes", this.nodes);
        writeExtensions(writer);
        writer.endObject();
    }

    public GltfScene() {
        this.nodes = new ArrayList<Integer>();
    }

    /**
     * Returns the live list that loadFields fills.
     */
    public final ArrayList<Integer> getNodes() {
        return this.nodes;
    }

    @Override
    public final void loadFields(HashMap<String, Object> allProperties) {
        super.loadFields(allProperties);
        ExtensibleProperty.readIntList(allProperties, "nodes", this.nodes);
        loadName(allProperties);
    }
}
