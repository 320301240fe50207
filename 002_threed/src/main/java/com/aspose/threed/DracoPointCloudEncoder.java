package com.aspose.threed;

import java.util.ArrayList;
import java.util.Arrays;

abstract class DracoPointCloudEncoder {

    protected DracoEncodeSettings input;
    protected DataWriter output;

    private VertexTable scene;
    private ArrayList<DracoAttributesEncoder> nodes = new ArrayList<DracoAttributesEncoder>();
    private int[] nodeOrder;
    private int[] writeOrder;

    public final void write(DracoEncodeSettings input, DataWriter output)
            throws DataFormatException {
        this.input = input;
        this.output = output;
        this.nodes.clear();
        this.nodeOrder = null;
        this.writeOrder = null;
        if (this.scene == null) {
            throw new DataFormatException();
        }
        this.onBeforeWrite();
        this.onPrepare();
        for (int i = 0; i < this.scene.getVertexCount(); i++) {
            this.writeEntry(i);
        }
        this.nodeOrder = new int[this.scene.getVertexCount()];
        for (int i = 0; i < this.nodes.size(); i++) {
            for (int j = 0; j < this.nodes.get(i).getCount(); j++) {
                int index = this.nodes.get(i).getIndex(j);
                this.nodeOrder[index] = i;
            }
        }
        this.output.writeByte((byte) this.nodes.size());
        for (DracoAttributesEncoder node : this.nodes) {
            node.attach(this, this.scene);
        }
        this.writeOrder = this.writeOrder == null ? new int[this.nodes.size()] : Arrays.copyOf(this.writeOrder, this.nodes.size());
        boolean[] used = new boolean[this.nodes.size()];
        for (int i = 0; i < this.nodes.size(); ) {
            boolean found = false;
            for (int k = 0; k < this.nodes.size(); k++) {
                if (!used[k]) {
                    for (int l = 0; l < this.nodes.get(k).getCount(); l++) {
                        this.nodes.get(k).getIndex(l);
                    }
                    this.writeOrder[i++] = k;
                    used[k] = true;
                    found = true;
                }
            }
            if (!found && i < this.nodes.size()) {
                throw new DataFormatException();
            }
        }
        int[] mapping = null;
        boolean[] processed = new boolean[this.scene.getVertexCount()];
        for (int i = 0; i < this.nodes.size(); i++) {
            int index = this.writeOrder[i];
            int count = this.nodes.get(index).getCount();
            if (count < 2) {
                continue;
            }
            mapping = mapping == null ? new int[count] : Arrays.copyOf(mapping, count);
            for (int k = 0; k < count; ) {
                boolean found = false;
                for (int l = 0; l < count; l++) {
                    int vertex = this.nodes.get(index).getIndex(l);
                    if (!processed[vertex]) {
                        mapping[k++] = vertex;
                        processed[vertex] = true;
                        found = true;
                    }
                }
                if (!found && k < count) {
                    throw new DataFormatException();
                }
            }
            this.nodes.get(index).setIndices(mapping);
        }
        for (int i = 0; i < this.writeOrder.length; i++) {
            this.onNodeWritten(this.writeOrder[i]);
        }
        for (int i = 0; i < this.writeOrder.length; i++) {
            int index = this.writeOrder[i];
            this.nodes.get(index).writeEntries(this.output);
        }
        for (int i = 0; i < this.writeOrder.length; i++) {
            int index = this.writeOrder[i];
            this.nodes.get(index).write(this.output);
        }
    }

    public int getGeometryType() {
        return (0);
    }

    public abstract int getMethod();

    public final int getNodeCount() {
        return this.nodes.size();
    }

    public final DracoAttributesEncoder getNode(int index) {
        return this.nodes.get(index);
    }

    public final int addNode(DracoAttributesEncoder node) {
        this.nodes.add(node);
        return this.nodes.size() - 1;
    }

    public final boolean isNodeValid(int index) {
        if (index < 0 || index >= this.scene.getVertexCount())
            return false;
        int nodeIndex = this.nodeOrder[index];
        if (!this.nodes.get(nodeIndex).supportsIndex(index))
            return false;
        return true;
    }

    public final DataWriter getOutput() {
        return this.output;
    }

    public final DracoEncodeSettings getInput() {
        return this.input;
    }

    public final VertexTable getScene() {
        return this.scene;
    }

    public final void setScene(VertexTable value) {
        this.scene = value;
    }

    protected void onBeforeWrite() {
    }

    protected void onPrepare()
            throws DataFormatException {
    }

    protected abstract void writeEntry(int index)
            throws DataFormatException;

    protected void onNodeWritten(int nodeIndex) {
    }

    public final PointAttribute getNodeAt(int index)
    {
        if (index < 0 || index >= this.scene.getVertexCount())
            return null;
        int nodeIndex = this.nodeOrder[index];
        return this.nodes.get(nodeIndex).getEntry(index);
    }

}
