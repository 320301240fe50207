/*
 * Represents a glTF material: alpha settings, double-sidedness, an emissive colour, three texture
 * references and a metallic-roughness block. Two nested classes extend V2_TFTextureInfo to add a
 * scale or a strength to the index and texCoord they inherit. V2_TFPbrMetallicRoughness carries a
 * base colour, two factors and two texture slots. readFrom and readExtensions fill fields through
 * TFIO with one-element holders seeded from the current values, so initialisers and constructor
 * values remain wherever TFIO leaves a slot untouched. writeTo emits the data back as a JSON
 * object, passing nested objects to writeProperty.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Tuple;
import com.aspose.threed.utils.Tuple_3;
import com.aspose.threed.utils.Tuple_4;

import java.io.IOException;
import java.util.HashMap;

class V2_TFMaterial extends TFObject2 {
    /**
     * Normal texture: the inherited index and texCoord, plus a scale that starts at 1.0.
     */
    static class V2_TFNormalTextureInfo extends V2_TFTextureInfo {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            // Writes index and texCoord through the inherited getters, then scale, then extras,
            // all inside one JSON object.
            writer.beginObject();
            writeProperty(writer, "index", getIndex());
            writeProperty(writer, "texCoord", getTexCoord());
            writeProperty(writer, "scale", this.scale);
            writeExtras(writer);
            writer.endObject();
        }

        private double scale = 1.0;
        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                double[] __scale_ref = new double[1];
                // super.readFrom here is V2_TFTextureInfo's readFrom and runs first for the
                // inherited state; this method then adds only scale and reads extras.
                super.readFrom(values);
                __scale_ref[0] = scale;
                TFIO.readValue(values, "scale", __scale_ref);
                scale = __scale_ref[0];
                readExtras(values);
            }
        }
    }

    /**
     * Occlusion texture mirrors the normal texture with strength in place of scale. Strength
     * starts at 1.0 and has a setter, so a writer can change it before writeTo.
     */
    static class V2_TFOcclusionTextureInfo extends V2_TFTextureInfo {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            writeProperty(writer, "index", getIndex());
            writeProperty(writer, "texCoord", getTexCoord());
            writeProperty(writer, "strength", this.strength);
            writeExtras(writer);
            writer.endObject();
        }

        private double strength = 1.0;

        public final void setStrength(double value) {
            strength = value;
        }
        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                double[] __strength_ref = new double[1];
                super.readFrom(values);
                __strength_ref[0] = strength;
                TFIO.readValue(values, "strength", __strength_ref);
                strength = __strength_ref[0];
                readExtras(values);
            }
        }
    }

    /**
     * Metallic-roughness block: a base colour factor of four doubles starting at 1.0 each,
     * metallic and roughness factors starting at 1.0, and two texture references that start null.
     */
    static class V2_TFPbrMetallicRoughness extends TFObject2 {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            // The output order is baseColorFactor, baseColorTexture, metallicFactor,
            // roughnessFactor, metallicRoughnessTexture, then extras; the two texture fields go to
            // writeProperty as V2_TFTextureInfo objects.
            writeProperty(writer, "baseColorFactor", this.baseColorFactor);
            writeProperty(writer, "baseColorTexture", this.baseColorTexture);
            writeProperty(writer, "metallicFactor", this.metallicFactor);
            writeProperty(writer, "roughnessFactor", this.roughnessFactor);
            writeProperty(writer, "metallicRoughnessTexture", this.metallicRoughnessTexture);
            writeExtras(writer);
            writer.endObject();
        }

        private Tuple_4<Double, Double, Double, Double> baseColorFactor = Tuple.create(Double.valueOf(1.0),
                Double.valueOf(1.0), Double.valueOf(1.0), Double.valueOf(1.0));
        private V2_TFTextureInfo baseColorTexture;
        private double metallicFactor = 1.0;
        private V2_TFTextureInfo metallicRoughnessTexture;
        private double roughnessFactor = 1.0;

        public final Tuple_4<Double, Double, Double, Double> getBaseColorFactor() {
            return baseColorFactor;
        }

        public final void setBaseColorFactor(Tuple_4<Double, Double, Double, Double> value) {
            baseColorFactor = value;
        }

        public final V2_TFTextureInfo getBaseColorTexture() {
            return baseColorTexture;
        }

        public final void setBaseColorTexture(V2_TFTextureInfo value) {
            baseColorTexture = value;
        }

        public final double getMetallicFactor() {
            return metallicFactor;
        }

        public final void setMetallicFactor(double value) {
            metallicFactor = value;
        }

        public final V2_TFTextureInfo getMetallicRoughnessTexture() {
            return metallicRoughnessTexture;
        }

        public final void setMetallicRoughnessTexture(V2_TFTextureInfo value) {
            metallicRoughnessTexture = value;
        }

        public final double getRoughnessFactor() {
            return roughnessFactor;
        }

        public final void setRoughnessFactor(double value) {
            roughnessFactor = value;

        }

        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                // The holder is a raw Tuple_4 array because Java cannot create a generic array, so
                // copying it back into the typed field is unchecked and the element types are not
                // verified at compile time.
                Tuple_4[] __baseColorFactor_ref = new Tuple_4[1];
                V2_TFTextureInfo[] __baseColorTexture_ref = new V2_TFTextureInfo[1];
                double[] __metallicFactor_ref = new double[1];
                V2_TFTextureInfo[] __metallicRoughnessTexture_ref = new V2_TFTextureInfo[1];
                double[] __roughnessFactor_ref = new double[1];
                super.readFrom(values);
                __baseColorFactor_ref[0] = baseColorFactor;
                TFIO.readValue(values, "baseColorFactor", __baseColorFactor_ref);
                baseColorFactor = __baseColorFactor_ref[0];
                __baseColorTexture_ref[0] = baseColorTexture;
                // Both textures here are read with ArrayFactory.tfTextureInfo, matching their
                // declared type V2_TFTextureInfo.
                TFIO.readObject(ArrayFactory.tfTextureInfo, values, "baseColorTexture", __baseColorTexture_ref);
                baseColorTexture = __baseColorTexture_ref[0];
                __metallicFactor_ref[0] = metallicFactor;
                TFIO.readValue(values, "metallicFactor", __metallicFactor_ref);
                metallicFactor = __metallicFactor_ref[0];
                __metallicRoughnessTexture_ref[0] = metallicRoughnessTexture;
                TFIO.readObject(ArrayFactory.tfTextureInfo, values, "metallicRoughnessTexture", __metallicRoughnessTexture_ref);
                metallicRoughnessTexture = __metallicRoughnessTexture_ref[0];
                __roughnessFactor_ref[0] = roughnessFactor;
                TFIO.readValue(values, "roughnessFactor", __roughnessFactor_ref);
                roughnessFactor = __roughnessFactor_ref[0];
                readExtras(values);
            }
        }
    }

    /**
     * alphaCutoff is a boxed Double so it can be null, which the constructor sets. alphaMode
     * starts as "OPAQUE" and doubleSided as false.
     */
    private Double alphaCutoff;
    private String alphaMode = "OPAQUE";
    private boolean doubleSided;
    private Tuple_3<Double, Double, Double> emissiveFactor;
    private V2_TFTextureInfo emissiveTexture;
    private V2_TFNormalTextureInfo normalTexture;
    private V2_TFOcclusionTextureInfo occlusionTexture;
    private V2_TFPbrMetallicRoughness pbrMetallicRoughness;

    @Override
    protected final void readExtensions(HashMap<String, Object> values) {
        {
            // Reads the KHR_materials_pbrSpecularGlossiness entry of the map passed in into
            // pbrSpecularGlossiness, using its own factory. The seeded holder keeps an existing
            // object if the call leaves the slot unchanged.
            V2_TFGlTF.V2_TFKHR_materials_pbrSpecularGlossiness[] __pbrSpecularGlossiness_ref = new V2_TFGlTF.V2_TFKHR_materials_pbrSpecularGlossiness[1];
            __pbrSpecularGlossiness_ref[0] = pbrSpecularGlossiness;
            TFIO.readObject(ArrayFactory.tfPbrSpecularGlossiness, values, "KHR_materials_pbrSpecularGlossiness", __pbrSpecularGlossiness_ref);
            pbrSpecularGlossiness = __pbrSpecularGlossiness_ref[0];
        }
    }

    /**
     * Package-private with no accessor; it is filled by readExtensions, and writeTo does not emit
     * it.
     */
    V2_TFGlTF.V2_TFKHR_materials_pbrSpecularGlossiness pbrSpecularGlossiness;
    public V2_TFMaterial() {
        try {
            this.alphaCutoff = null;
            // emissiveFactor starts as (0.0, 0.0, 0.0), unlike the 1.0 starting values of the
            // colour factors elsewhere, and any exception here is rethrown as a RuntimeException.
            this.emissiveFactor = Tuple.create(Double.valueOf(0.0), Double.valueOf(0.0), Double.valueOf(0.0));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        // Name and extras are written before the material properties, so in this object extras
        // come first rather than last as in the nested classes.
        writeProperty(writer, "name", this.getName());
        writeExtras(writer);
        writeProperty(writer, "pbrMetallicRoughness", this.pbrMetallicRoughness);
        writeProperty(writer, "normalTexture", this.normalTexture);
        writeProperty(writer, "occlusionTexture", this.occlusionTexture);
        writeProperty(writer, "emissiveTexture", this.emissiveTexture);
        // emissiveFactor, alphaMode and doubleSided are passed even when they still hold their
        // starting values, while alphaCutoff and the texture fields may be null; how null or
        // default values are handled is up to writeProperty.
        writeProperty(writer, "emissiveFactor", this.emissiveFactor);
        writeProperty(writer, "alphaMode", this.alphaMode);
        writeProperty(writer, "alphaCutoff", this.alphaCutoff);
        writeProperty(writer, "doubleSided", this.doubleSided);
        writer.endObject();
    }

    public final String getAlphaMode() {
        return alphaMode;
    }

    public final void setAlphaMode(String value) {
        alphaMode = value;
    }

    public final boolean isDoubleSided() {
        return doubleSided;
    }

    public final void setDoubleSided(boolean value) {
        doubleSided = value;
    }

    public final Tuple_3<Double, Double, Double> getEmissiveFactor() {
        return emissiveFactor;
    }

    public final void setEmissiveFactor(Tuple_3<Double, Double, Double> value) {
        emissiveFactor = value;
    }

    public final V2_TFTextureInfo getEmissiveTexture() {
        return emissiveTexture;
    }

    public final void setEmissiveTexture(V2_TFTextureInfo value) {
        emissiveTexture = value;
    }

    public final V2_TFNormalTextureInfo getNormalTexture() {
        return normalTexture;
    }

    public final void setNormalTexture(V2_TFNormalTextureInfo value) {
        normalTexture = value;
    }

    public final V2_TFOcclusionTextureInfo getOcclusionTexture() {
        return occlusionTexture;
    }

    public final void setOcclusionTexture(V2_TFOcclusionTextureInfo value) {
        occlusionTexture = value;
    }

    public final V2_TFPbrMetallicRoughness getPbrMetallicRoughness() {
        return pbrMetallicRoughness;
    }

    public final void setPbrMetallicRoughness(V2_TFPbrMetallicRoughness value) {
        pbrMetallicRoughness = value;

    }

    /**
     * Each of the eight holders is seeded from its field before the matching TFIO call and copied
     * back after it, because Java passes the field's value rather than a reference to it. If
     * nothing is written into a slot, its field is unchanged.
     */
    @Override
    public final void readFrom(HashMap<String, Object> values) {
        {
            Double[] __alphaCutoff_ref = new Double[1];
            String[] __alphaMode_ref = new String[1];
            boolean[] __doubleSided_ref = new boolean[1];
            Tuple_3[] __emissiveFactor_ref = new Tuple_3[1];
            V2_TFTextureInfo[] __emissiveTexture_ref = new V2_TFTextureInfo[1];
            V2_TFNormalTextureInfo[] __normalTexture_ref = new V2_TFNormalTextureInfo[1];
            V2_TFOcclusionTextureInfo[] __occlusionTexture_ref = new V2_TFOcclusionTextureInfo[1];
            V2_TFPbrMetallicRoughness[] __pbrMetallicRoughness_ref = new V2_TFPbrMetallicRoughness[1];
            // super.readFrom fills base TFObject2 state before the material keys, and readExtras
            // runs last.
            super.readFrom(values);
            __alphaCutoff_ref[0] = alphaCutoff;
            TFIO.readValue(values, "alphaCutoff", __alphaCutoff_ref);
            alphaCutoff = __alphaCutoff_ref[0];
            __alphaMode_ref[0] = alphaMode;
            TFIO.readValue(values, "alphaMode", __alphaMode_ref);
            alphaMode = __alphaMode_ref[0];
            __doubleSided_ref[0] = doubleSided;
            // doubleSided uses a boolean[] holder, so it keeps its current value (false on a new
            // material) unless readValue writes into the slot.
            TFIO.readValue(values, "doubleSided", __doubleSided_ref);
            doubleSided = __doubleSided_ref[0];
            __emissiveFactor_ref[0] = emissiveFactor;
            TFIO.readValue(values, "emissiveFactor", __emissiveFactor_ref);
            emissiveFactor = __emissiveFactor_ref[0];
            __emissiveTexture_ref[0] = emissiveTexture;
            TFIO.readObject(ArrayFactory.tfTextureInfo, values, "emissiveTexture", __emissiveTexture_ref);
            emissiveTexture = __emissiveTexture_ref[0];
            __normalTexture_ref[0] = normalTexture;
            // Normal and occlusion textures use their own factories, tfNormalTextureInfo and
            // tfOcclusionTextureInfo, matching their subclass field types, while emissiveTexture
            // uses the plain texture-info factory.
            TFIO.readObject(ArrayFactory.tfNormalTextureInfo, values, "normalTexture", __normalTexture_ref);
            normalTexture = __normalTexture_ref[0];
            __occlusionTexture_ref[0] = occlusionTexture;
            TFIO.readObject(ArrayFactory.tfOcclusionTextureInfo, values, "occlusionTexture", __occlusionTexture_ref);
            occlusionTexture = __occlusionTexture_ref[0];
            __pbrMetallicRoughness_ref[0] = pbrMetallicRoughness;
            // Example: if TFIO changes only the pbrMetallicRoughness slot, the material ends with
            // alphaMode "OPAQUE", emissiveFactor (0, 0, 0), doubleSided false and alphaCutoff
            // null.
            TFIO.readObject(ArrayFactory.tfPbrMetallicRoughness, values, "pbrMetallicRoughness", __pbrMetallicRoughness_ref);
            pbrMetallicRoughness = __pbrMetallicRoughness_ref[0];
            readExtras(values);
        }
    }
}
