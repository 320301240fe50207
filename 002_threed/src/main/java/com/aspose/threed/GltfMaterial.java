/*
 * Models a glTF material: a metallic-roughness block, normal, occlusion and emissive textures, an
 * emissive color, alpha mode and cutoff, and a double-sided flag. loadFields reads each of these
 * from parsed JSON, using a distinct factory for the normal and occlusion textures so their scale
 * and strength are parsed. onExtensionsLoaded picks up the specular-glossiness extension into its
 * own field. writeTo writes the core fields back through the base writers.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfMaterial extends GltfObject {
    /**
     * Extends the base texture reference with a scalar multiplier, which is written after index
     * and texCoord.
     */
    static class NormalTextureInfo extends GltfTextureInfo {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            // index and texCoord come from the base texture-info accessors; scale follows them,
            // and the extensions close the object.
            this.writeInt(writer, "index", this.getIndex());
            this.writeInt(writer, "texCoord", this.getTexCoord());
            this.writeDouble(writer, "scale", this.scale);
            this.writeExtensions(writer);
            writer.endObject();
        }

        /** 
         The scalar multiplier applied to each normal vector of the texture, default is 1.
        
        
        */
        private double scale;

        public NormalTextureInfo() {
            // Java would leave scale at 0, so the constructor sets 1, and loadFields keeps it when
            // the reader does not write the slot.
            this.scale = 1.0;
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            double[] refscale = new double[1];
            super.loadFields(json);
            // Seeded with the current scale, so a slot the reader leaves alone keeps the
            // constructor's 1.
            refscale[0] = this.scale;
            ExtensibleProperty.readDouble(json, "scale", refscale);
            this.scale = refscale[0];
            this.loadName(json);
        }
    }

    /**
     * Extends the base texture reference with a strength. Apart from the constructor and
     * loadFields, setStrength is the only way to change it.
     */
    static class OcclusionTextureInfo extends GltfTextureInfo {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            this.writeInt(writer, "index", this.getIndex());
            this.writeInt(writer, "texCoord", this.getTexCoord());
            // strength is written every time, even at its default of 1.
            this.writeDouble(writer, "strength", this.strength);
            this.writeExtensions(writer);
            writer.endObject();
        }

        /** 
         A scalar multiplier controlling the amount of occlusion applied, default is 1.
        
        
        */
        private double strength;

        public OcclusionTextureInfo() {
            this.strength = 1.0;
        }

        public final void setStrength(double value) {
            strength = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            double[] refstrength = new double[1];
            super.loadFields(json);
            refstrength[0] = this.strength;
            ExtensibleProperty.readDouble(json, "strength", refstrength);
            this.strength = refstrength[0];
            this.loadName(json);
        }
    }

    /**
     * Defaults are a white, opaque base color (1, 1, 1, 1) and metallic and roughness factors of
     * 1; both textures start null.
     */
    static class PbrMetallicRoughness extends GltfObject {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            // The three factors are always written, while the two texture references go through
            // writeOptional.
            this.writeVec4(writer, "baseColorFactor", this.baseColorFactor);
            this.writeOptional(writer, "baseColorTexture", this.baseColorTexture);
            this.writeDouble(writer, "metallicFactor", this.metallicFactor);
            this.writeDouble(writer, "roughnessFactor", this.roughnessFactor);
            this.writeOptional(writer, "metallicRoughnessTexture", this.metallicRoughnessTexture);
            this.writeExtensions(writer);
            writer.endObject();
        }

        /** 
         The RGBA components of the base color of the material.
        
        
        */
        private Tuple4<Double, Double, Double, Double> baseColorFactor = Tuple4.quad(1.0, 1.0, 1.0, 1.0);
        public final Tuple4<Double, Double, Double, Double> getBaseColorFactor() {
            return baseColorFactor;
        }
        public final void setBaseColorFactor(Tuple4<Double, Double, Double, Double> value) {
            baseColorFactor = value;
        }

        private GltfTextureInfo baseColorTexture;
        public final GltfTextureInfo getBaseColorTexture() {
            return baseColorTexture;
        }
        public final void setBaseColorTexture(GltfTextureInfo value) {
            baseColorTexture = value;
        }

        /** 
         The factor for the metalness of the material.
        
        
        */
        private double metallicFactor;
        public final double getMetallicFactor() {
            return metallicFactor;
        }
        public final void setMetallicFactor(double value) {
            metallicFactor = value;
        }

        private GltfTextureInfo metallicRoughnessTexture;
        public final GltfTextureInfo getMetallicRoughnessTexture() {
            return metallicRoughnessTexture;
        }
        public final void setMetallicRoughnessTexture(GltfTextureInfo value) {
            metallicRoughnessTexture = value;
        }

        /** 
         The factor for the roughness of the material.
        
        
        */
        private double roughnessFactor;
        public final double getRoughnessFactor() {
            return roughnessFactor;
        }
        public final void setRoughnessFactor(double value) {
            roughnessFactor = value;
        }

        /**
         * Both factors need an explicit 1 because Java would otherwise default them to 0.
         */
        public PbrMetallicRoughness() {
            this.metallicFactor = 1.0;
            this.roughnessFactor = 1.0;
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            Tuple4[] refbaseColorFactor = new Tuple4[1];
            GltfTextureInfo[] refbaseColorTexture = new GltfTextureInfo[1];
            double[] refmetallicFactor = new double[1];
            GltfTextureInfo[] refmetallicRoughnessTexture = new GltfTextureInfo[1];
            double[] refroughnessFactor = new double[1];
            // Each value is seeded into a one-element array and copied back, so any slot the
            // reader does not write keeps its constructor default.
            super.loadFields(json);
            refbaseColorFactor[0] = this.baseColorFactor;
            // The base color is read as four numbers through readQuad, starting from white.
            ExtensibleProperty.readQuad(json, "baseColorFactor", refbaseColorFactor);
            this.baseColorFactor = refbaseColorFactor[0];
            refbaseColorTexture[0] = this.baseColorTexture;
            // baseColorTexture and metallicRoughnessTexture are plain texture references, and both
            // are built by the same plain texture-info factory.
            ExtensibleProperty.readObject(GltfFactories.gltfTextureInfo, json, "baseColorTexture", refbaseColorTexture);
            this.baseColorTexture = refbaseColorTexture[0];
            refmetallicFactor[0] = this.metallicFactor;
            ExtensibleProperty.readDouble(json, "metallicFactor", refmetallicFactor);
            this.metallicFactor = refmetallicFactor[0];
            refmetallicRoughnessTexture[0] = this.metallicRoughnessTexture;
            ExtensibleProperty.readObject(GltfFactories.gltfTextureInfo, json, "metallicRoughnessTexture", refmetallicRoughnessTexture);
            this.metallicRoughnessTexture = refmetallicRoughnessTexture[0];
            refroughnessFactor[0] = this.roughnessFactor;
            ExtensibleProperty.readDouble(json, "roughnessFactor", refroughnessFactor);
            this.roughnessFactor = refroughnessFactor[0];
            this.loadName(json);
        }
    }

    /**
     * Filled only by onExtensionsLoaded, from the KHR_materials_pbrSpecularGlossiness entry, and
     * null when that entry is not read.
     */
    Gltf2Document.PbrSpecularGlossinessExtension specularGlossiness;

    /**
     * name and extensions are written before the material fields. alphaCutoff goes through
     * writeOptional because it stays null unless set or loaded. doubleSided is always
     * written.
     */
    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        this.writeString(writer, "name", this.getName());
        this.writeExtensions(writer);
        this.writeOptional(writer, "pbrMetallicRoughness", this.pbrMetallicRoughness);
        this.writeOptional(writer, "normalTexture", this.normalTexture);
        this.writeOptional(writer, "occlusionTexture", this.occlusionTexture);
        this.writeOptional(writer, "emissiveTexture", this.emissiveTexture);
        // emissiveFactor and alphaMode are written every time, even at their defaults of black and
        // OPAQUE.
        this.writeVec3(writer, "emissiveFactor", this.emissiveFactor);
        this.writeString(writer, "alphaMode", this.alphaMode);
        this.writeOptional(writer, "alphaCutoff", this.alphaCutoff);
        this.writeBoolean(writer, "doubleSided", this.doubleSided);
        writer.endObject();
    }

    /** 
     Specifies the cutoff threshold when in `MASK` mode.
    
    
    */
    private Double alphaCutoff;

    /** 
     The alpha rendering mode of the material.
    
    
    */
    private String alphaMode;
    public final String getAlphaMode() {
        return alphaMode;
    }
    public final void setAlphaMode(String value) {
        alphaMode = value;
    }

    /** 
     Specifies whether the material is double sided.
    
    
    */
    private boolean doubleSided;
    public final boolean isDoubleSided() {
        return doubleSided;
    }
    public final void setDoubleSided(boolean value) {
        doubleSided = value;
    }

    /** 
     The emissive color of the material.
    
    
    */
    private Tuple3<Double, Double, Double> emissiveFactor;
    public final Tuple3<Double, Double, Double> getEmissiveFactor() {
        return emissiveFactor;
    }
    public final void setEmissiveFactor(Tuple3<Double, Double, Double> value) {
        emissiveFactor = value;
    }

    /**
     * Read through the plain texture-info factory, so unlike the normal and occlusion textures it
     * carries no extra scalar.
     */
    private GltfTextureInfo emissiveTexture;
    public final GltfTextureInfo getEmissiveTexture() {
        return emissiveTexture;
    }
    public final void setEmissiveTexture(GltfTextureInfo value) {
        emissiveTexture = value;
    }

    /**
     * Built by the normal-texture factory so the scale key is parsed; setNormalTexture accepts
     * only that subtype.
     */
    private NormalTextureInfo normalTexture;
    public final NormalTextureInfo getNormalTexture() {
        return normalTexture;
    }
    public final void setNormalTexture(NormalTextureInfo value) {
        normalTexture = value;
    }

    /**
     * Built by the occlusion-texture factory so the strength key is parsed.
     */
    private OcclusionTextureInfo occlusionTexture;
    public final OcclusionTextureInfo getOcclusionTexture() {
        return occlusionTexture;
    }
    public final void setOcclusionTexture(OcclusionTextureInfo value) {
        occlusionTexture = value;
    }

    /** 
     A set of parameter values that are used to define the metallic-roughness material model from Physically-Based Rendering (PBR) methodology.
    
    
    */
    private PbrMetallicRoughness pbrMetallicRoughness;
    /**
     * Starts null, and loadFields builds it through its own factory from the pbrMetallicRoughness
     * key.
     */
    public final PbrMetallicRoughness getPbrMetallicRoughness() {
        return pbrMetallicRoughness;
    }
    public final void setPbrMetallicRoughness(PbrMetallicRoughness value) {
        pbrMetallicRoughness = value;
    }

    /**
     * Receives the extensions map and reads only the KHR_materials_pbrSpecularGlossiness entry,
     * building it through its factory. The slot is seeded with the current value, so it is kept
     * when the reader does not write it.
     */
    @Override
    protected final void onExtensionsLoaded(HashMap<String, Object> extensions) {
        Gltf2Document.PbrSpecularGlossinessExtension[] refspecularGlossiness = new Gltf2Document.PbrSpecularGlossinessExtension[1];
        refspecularGlossiness[0] = this.specularGlossiness;
        ExtensibleProperty.readObject(GltfFactories.pbrSpecularGlossinessExtension, extensions, "KHR_materials_pbrSpecularGlossiness", refspecularGlossiness);
        this.specularGlossiness = refspecularGlossiness[0];
    }

    /**
     * OPAQUE and a black emissive factor (0, 0, 0) are the starting values. doubleSided keeps
     * Java's false, and every texture and the PBR block start null.
     */
    public GltfMaterial() {
        this.alphaCutoff = null;
        this.alphaMode = "OPAQUE";
        this.emissiveFactor = Tuple3.triple(0.0, 0.0, 0.0);
    }

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        Double[] refalphaCutoff = new Double[1];
        String[] refalphaMode = new String[1];
        boolean[] refdoubleSided = new boolean[1];
        Tuple3[] refemissiveFactor = new Tuple3[1];
        GltfTextureInfo[] refemissiveTexture = new GltfTextureInfo[1];
        NormalTextureInfo[] refnormalTexture = new NormalTextureInfo[1];
        OcclusionTextureInfo[] refocclusionTexture = new OcclusionTextureInfo[1];
        PbrMetallicRoughness[] refpbrMetallicRoughness = new PbrMetallicRoughness[1];
        // Each reader looks up only its own key in the map, so the order of these reads does not
        // change the result; the name is read last.
        super.loadFields(json);
        refalphaCutoff[0] = this.alphaCutoff;
        // The boxed reader keeps null possible, so a cutoff the reader does not write stays null
        // instead of becoming 0.
        ExtensibleProperty.readDoubleBoxed(json, "alphaCutoff", refalphaCutoff);
        this.alphaCutoff = refalphaCutoff[0];
        refalphaMode[0] = this.alphaMode;
        ExtensibleProperty.readString(json, "alphaMode", refalphaMode);
        this.alphaMode = refalphaMode[0];
        refdoubleSided[0] = this.doubleSided;
        // doubleSided starts false through Java's default, so a slot the reader leaves alone keeps
        // false.
        ExtensibleProperty.readBoolean(json, "doubleSided", refdoubleSided);
        this.doubleSided = refdoubleSided[0];
        refemissiveFactor[0] = this.emissiveFactor;
        // Seeded with black, so a material with no emissive color stays (0, 0, 0) when the reader
        // leaves the slot alone.
        ExtensibleProperty.readVec3(json, "emissiveFactor", refemissiveFactor);
        this.emissiveFactor = refemissiveFactor[0];
        refemissiveTexture[0] = this.emissiveTexture;
        ExtensibleProperty.readObject(GltfFactories.gltfTextureInfo, json, "emissiveTexture", refemissiveTexture);
        this.emissiveTexture = refemissiveTexture[0];
        refnormalTexture[0] = this.normalTexture;
        ExtensibleProperty.readObject(GltfFactories.normalTextureInfo, json, "normalTexture", refnormalTexture);
        this.normalTexture = refnormalTexture[0];
        refocclusionTexture[0] = this.occlusionTexture;
        ExtensibleProperty.readObject(GltfFactories.occlusionTextureInfo, json, "occlusionTexture", refocclusionTexture);
        this.occlusionTexture = refocclusionTexture[0];
        refpbrMetallicRoughness[0] = this.pbrMetallicRoughness;
        ExtensibleProperty.readObject(GltfFactories.pbrMetallicRoughness, json, "pbrMetallicRoughness", refpbrMetallicRoughness);
        this.pbrMetallicRoughness = refpbrMetallicRoughness[0];
        this.loadName(json);
    }
}
