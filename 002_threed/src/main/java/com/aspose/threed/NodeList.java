/*
 * Holds a list of node names for glTF JSON under the "nodes" key. writeTo emits the list and
 * extensions; loadFields reads base fields, then the list, then the name.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/// Stores a list of nodes.
class NodeList extends GltfExtension {
    @Override
    public final void writeTo(JsonWriter writer) throws IOException
    {
            writer.beginObject();
            writeList(writer, "nodes", this.nodes);
            this.writeExtensions(writer);
            writer.endObject();
        }

    private ArrayList<String> nodes;

    public NodeList()  {
        nodes = new ArrayList<String>();
    }

    /// The nodes in this list.
    public final ArrayList<String> getNodes() {
        return nodes;
    }

    @Override
    public final void loadFields(HashMap<String,Object> source)
    {
        super.loadFields(source);
        // this.nodes is passed as the target and never reassigned, so the list returned by
        // getNodes stays the same object.
        ExtensibleProperty.readStringList(source, "nodes", this.nodes);
        this.loadName(source);
    }
}
