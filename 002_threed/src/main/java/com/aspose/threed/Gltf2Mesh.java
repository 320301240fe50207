/*
 * Models a glTF mesh as a list of primitives plus morph-target weights. Each primitive names
 * accessors by index for its attributes, its indices and its morph targets. loadFields fills both
 * lists from parsed JSON and writeTo writes them back, with the primitive writer skipping empty
 * attributes and targets. A primitive also carries a lazily built MeshPrimitiveKey and two
 * package-level ints that start at -1.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Gltf2Mesh extends GltfObject {
    static class Primitive extends GltfObject {
        /** 
         The internal mesh index.
        
         
        */
        int index = -1;

        /**
         * The node material slot the primitive was given by the writer; -1 for none.
         */
        int materialSlot = -1;

        /** 
         Created on first use.
        
         
        */
        private MeshPrimitiveKey accessor;
        /**
         * Builds the key from this primitive on the first call and returns that same instance
         * afterwards.
         */
        public final MeshPrimitiveKey getAccessor() {
            if (accessor == null) {
                accessor = new MeshPrimitiveKey(this);
            }

            return accessor;
        }

        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            // An empty attribute map is left out rather than written, and the same holds for
            // targets below. mode is always written, and it is 4 unless changed.
            if (this.attributes.size() > 0) {
                this.writeMap(writer, "attributes", (Map) this.attributes);
            }
            this.writeOptional(writer, "indices", this.indices);
            this.writeOptional(writer, "material", this.material);
            this.writeInt(writer, "mode", this.mode);
            if (!this.targets.isEmpty()) {
                this.writeList(writer, "targets", this.targets);
            }
            this.writeExtensions(writer);
            writer.endObject();
        }

        /** 
         A dictionary object, where each key corresponds to mesh attribute semantic
         and each value is the index of the accessor containing
         attribute's data.
        
        
        */
        private HashMap<String, Integer> attributes = new HashMap<String, Integer>();
        public final HashMap<String, Integer> getAttributes() {
            return attributes;
        }

        /** 
         The index of the accessor that contains the indices.
        
        
        */
        private Integer indices = null;
        public final Integer getIndices() {
            return indices;
        }
        public final void setIndices(Integer value) {
            indices = value;
        }

        /** 
         The index of the material to apply to this primitive when
         rendering.
        
        
        */
        private Integer material = null;
        public final Integer getMaterial() {
            return material;
        }
        public final void setMaterial(Integer value) {
            material = value;
        }

        /** 
         The topology mode of the primitive.
        
         
        */
        private int mode = 4;
        public final int getMode() {
            return mode;
        }
        public final void setMode(int value) {
            mode = value;
        }

        /**
         * One map per morph target, each mapping an attribute semantic to an accessor index in the
         * same way as attributes.
         */
        private ArrayList<HashMap<String, Integer>> targets = new ArrayList<HashMap<String, Integer>>();
        public final ArrayList<HashMap<String, Integer>> getTargets() {
            return targets;
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            Integer[] refindices = new Integer[1];
            Integer[] refmaterial = new Integer[1];
            int[] refmode = new int[1];
            super.loadFields(json);
            // The existing attributes map and targets list are passed in, and neither field is
            // ever reassigned, so references from getAttributes and getTargets stay valid after
            // loading.
            ExtensibleProperty.readIntMapInto(json, "attributes", this.attributes);
            refindices[0] = this.indices;
            ExtensibleProperty.readIntBoxed(json, "indices", refindices);
            this.indices = refindices[0];
            refmaterial[0] = this.material;
            ExtensibleProperty.readIntBoxed(json, "material", refmaterial);
            this.material = refmaterial[0];
            // mode is a primitive int seeded with 4, so it stays 4 when the reader does not write
            // the slot.
            refmode[0] = this.mode;
            ExtensibleProperty.readInt(json, "mode", refmode);
            this.mode = refmode[0];
            ExtensibleProperty.readIntMapList(json, "targets", this.targets);
            this.loadName(json);
        }
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        this.writeListIfNotEmpty(writer, "primitives", (List) this.primitives);
        this.writeListIfNotEmpty(writer, "weights", (List) this.weights);
        this.writeString(writer, "name", this.getName());
        this.writeExtensions(writer);
        writer.endObject();
    }

    /**
     * Created in the constructor and never reassigned, so getPrimitives never returns null; the
     * same holds for weights.
     */
    private ArrayList<Primitive> primitives;
    public final ArrayList<Primitive> getPrimitives() {
        return primitives;
    }

    private ArrayList<Double> weights;
    public final ArrayList<Double> getWeights() {
        return weights;
    }

    public Gltf2Mesh() {
        this.primitives = new ArrayList<Primitive>();
        this.weights = new ArrayList<Double>();
    }

    /**
     * Left null by this class, since neither loadFields nor writeTo touches these arrays.
     */
    Material[] materials;
    Entity[] entities;

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        super.loadFields(json);
        // The list made in the constructor is passed in for the reader to fill, with each entry
        // created through the primitive factory.
        ExtensibleProperty.readObjectList(GltfFactories.gltf2Primitive, json, "primitives", this.primitives);
        // One weight per morph target, however many (readDoubleList takes only lists of 16); a
        // non-numeric entry reads as 0.
        if (json.get("weights") instanceof Object[])
            for (Object w : (Object[]) json.get("weights"))
                this.weights.add(FileExtensions.toNumber(w) == null ? 0d : FileExtensions.toNumber(w).doubleValue());
        this.loadName(json);
    }
}
