/*
 * Encodes one geometry section: write lets subclasses group the scene's attributes into attribute
 * encoders, maps each attribute back to its encoder, fixes a write order and then writes every
 * encoder's header, entries and body in three passes. The VertexTable must be set beforehand
 * through setScene, and isAttributeValid and getEncodedAttribute read the attribute-to-encoder map
 * that write builds.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.Arrays;

abstract class DracoPointCloudEncoder {

    protected DracoEncodeSettings input;
    protected DataWriter output;

    private VertexTable scene;
    private ArrayList<DracoAttributesEncoder> attributesEncoders = new ArrayList<DracoAttributesEncoder>();
    private int[] encoderOfAttribute;
    private int[] writeOrder;

    public final void write(DracoEncodeSettings input, DataWriter output)
            throws DataFormatException {
        this.input = input;
        this.output = output;
        // Clearing state lets one instance write repeatedly without encoders from a previous call.
        this.attributesEncoders.clear();
        this.encoderOfAttribute = null;
        this.writeOrder = null;
        if (this.scene == null) {
            throw new DataFormatException();
        }
        // Hook order: onBeforeWrite, onPrepare, then writeEntry once for each attribute id from 0
        // up.
        this.onBeforeWrite();
        this.onPrepare();
        for (int i = 0; i < this.scene.getAttributeCount(); i++) {
            this.writeEntry(i);
        }
        // Ids no encoder claims stay mapped to encoder 0.
        this.encoderOfAttribute = new int[this.scene.getAttributeCount()];
        for (int i = 0; i < this.attributesEncoders.size(); i++) {
            for (int j = 0; j < this.attributesEncoders.get(i).getCount(); j++) {
                int index = this.attributesEncoders.get(i).getIndex(j);
                this.encoderOfAttribute[index] = i;
            }
        }
        // The encoder count goes out as one byte, before any encoder data.
        this.output.writeByte((byte) this.attributesEncoders.size());
        for (DracoAttributesEncoder encoder : this.attributesEncoders) {
            encoder.attach(this, this.scene);
        }
        this.writeOrder = this.writeOrder == null ? new int[this.attributesEncoders.size()] : Arrays.copyOf(this.writeOrder, this.attributesEncoders.size());
        boolean[] used = new boolean[this.attributesEncoders.size()];
        // Each pass of k takes every unused encoder in list order, so writeOrder ends as 0, 1,
        // ..., n-1.
        for (int i = 0; i < this.attributesEncoders.size(); ) {
            boolean found = false;
            for (int k = 0; k < this.attributesEncoders.size(); k++) {
                if (!used[k]) {
                    for (int l = 0; l < this.attributesEncoders.get(k).getCount(); l++) {
                        this.attributesEncoders.get(k).getIndex(l);
                    }
                    this.writeOrder[i++] = k;
                    used[k] = true;
                    found = true;
                }
            }
            if (!found && i < this.attributesEncoders.size()) {
                throw new DataFormatException();
            }
        }
        int[] mapping = null;
        boolean[] processed = new boolean[this.scene.getAttributeCount()];
        // Encoders with two or more ids get their ids rewritten in order, each id kept once; an id
        // repeated within such an encoder or already taken by an earlier one leaves the inner pass
        // finding nothing, which throws, e.g. ids [3,5,3] fill 3,5 and then fail at k=2.
        for (int i = 0; i < this.attributesEncoders.size(); i++) {
            int index = this.writeOrder[i];
            int count = this.attributesEncoders.get(index).getCount();
            // Single-id encoders are skipped and do not mark their id as taken.
            if (count < 2) {
                continue;
            }
            mapping = mapping == null ? new int[count] : Arrays.copyOf(mapping, count);
            for (int k = 0; k < count; ) {
                boolean found = false;
                for (int l = 0; l < count; l++) {
                    int vertex = this.attributesEncoders.get(index).getIndex(l);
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
            this.attributesEncoders.get(index).setIndices(mapping);
        }
        // Three passes keep the layout: all headers, then all entry lists, then all bodies.
        for (int i = 0; i < this.writeOrder.length; i++) {
            this.writeAttributesEncoderHeader(this.writeOrder[i]);
        }
        for (int i = 0; i < this.writeOrder.length; i++) {
            int index = this.writeOrder[i];
            this.attributesEncoders.get(index).writeEntries(this.output);
        }
        for (int i = 0; i < this.writeOrder.length; i++) {
            int index = this.writeOrder[i];
            this.attributesEncoders.get(index).write(this.output);
        }
    }

    /**
     * 0 for point clouds; mesh encoders override it with 1.
     */
    public int getGeometryType() {
        return (0);
    }

    public abstract int getMethod();

    public final int getAttributesEncoderCount() {
        return this.attributesEncoders.size();
    }

    public final DracoAttributesEncoder getAttributesEncoder(int index) {
        return this.attributesEncoders.get(index);
    }

    /**
     * Returns the new encoder's position in the list.
     */
    public final int appendAttributesEncoder(DracoAttributesEncoder encoder) {
        this.attributesEncoders.add(encoder);
        return this.attributesEncoders.size() - 1;
    }

    /**
     * Only valid after write has built the map; out-of-range ids give false.
     */
    public final boolean isAttributeValid(int index) {
        if (index < 0 || index >= this.scene.getAttributeCount())
            return false;
        int encoderIndex = this.encoderOfAttribute[index];
        if (!this.attributesEncoders.get(encoderIndex).supportsIndex(index))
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

    protected void writeAttributesEncoderHeader(int encoderIndex) {
    }

    /**
     * Null for ids outside the scene; otherwise the owning encoder's getEntry, which returns null
     * unless overridden.
     */
    public final PointAttribute getEncodedAttribute(int index)
    {
        if (index < 0 || index >= this.scene.getAttributeCount())
            return null;
        int encoderIndex = this.encoderOfAttribute[index];
        return this.attributesEncoders.get(encoderIndex).getEntry(index);
    }

}
