/*
 * Reads a light definition made of a type string and up to four nested objects, one per kind:
 * ambient, directional, point and spot. loadFields builds each nested object through its own
 * factory. toLight then picks the one matching type and copies its color, attenuation and falloff
 * onto a new scene Light. Writing is not supported, so this model is only filled from JSON and
 * then converted.
 */
package com.aspose.threed;

import java.util.HashMap;

class Gltf2Light extends GltfObject {
    /**
     * Holds only a color, which is white unless the JSON gives one.
     */
    static class AmbientLight extends GltfObject {
        private Tuple3<Double, Double, Double> color = Tuple3.triple(1.0, 1.0, 1.0);

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            Tuple3[] refcolor = new Tuple3[1];
            super.loadFields(json);
            refcolor[0] = this.color;
            ExtensibleProperty.readVec3(json, "color", refcolor);
            this.color = refcolor[0];
            this.loadName(json);
        }
    }

    /**
     * Like the ambient kind it carries only a color, white by default, and toLight copies it onto
     * a directional light.
     */
    static class DirectionalLight extends GltfObject {
        private Tuple3<Double, Double, Double> color = Tuple3.triple(1.0, 1.0, 1.0);

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            Tuple3[] refcolor = new Tuple3[1];
            super.loadFields(json);
            refcolor[0] = this.color;
            ExtensibleProperty.readVec3(json, "color", refcolor);
            this.color = refcolor[0];
            this.loadName(json);
        }
    }

    /**
     * Attenuation starts at constant 1, linear 0 and quadratic 0 until the JSON overrides any of
     * them.
     */
    static class PointLight extends GltfObject {
        /** 
         RGB value for light's color.
        
        
        */
        private Tuple3<Double, Double, Double> color = Tuple3.triple(1.0, 1.0, 1.0);

        /** 
         Constant light attenuation.
        
        
        */
        private double constantAttenuation;

        /** 
         Linear light attenuation.
        
        
        */
        private double linearAttenuation;

        /** 
         Quadratic light attenuation.
        
        
        */
        private double quadraticAttenuation;

        /**
         * Only the constant term needs setting, because the linear and quadratic fields keep
         * Java's default of 0.
         */
        public PointLight() {
            this.constantAttenuation = 1.0;
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            Tuple3[] refcolor = new Tuple3[1];
            double[] refconstantAttenuation = new double[1];
            double[] reflinearAttenuation = new double[1];
            double[] refquadraticAttenuation = new double[1];
            // Each value is seeded into a one-element array that the reader may overwrite. A slot
            // it does not write keeps the constructor default, such as a constantAttenuation of 1.
            super.loadFields(json);
            refcolor[0] = this.color;
            ExtensibleProperty.readVec3(json, "color", refcolor);
            this.color = refcolor[0];
            refconstantAttenuation[0] = this.constantAttenuation;
            ExtensibleProperty.readDouble(json, "constantAttenuation", refconstantAttenuation);
            this.constantAttenuation = refconstantAttenuation[0];
            reflinearAttenuation[0] = this.linearAttenuation;
            ExtensibleProperty.readDouble(json, "linearAttenuation", reflinearAttenuation);
            this.linearAttenuation = reflinearAttenuation[0];
            refquadraticAttenuation[0] = this.quadraticAttenuation;
            ExtensibleProperty.readDouble(json, "quadraticAttenuation", refquadraticAttenuation);
            this.quadraticAttenuation = refquadraticAttenuation[0];
            this.loadName(json);
        }
    }

    /**
     * Besides the point-light fields, it carries a falloff angle in radians and a falloff
     * exponent.
     */
    static class SpotLight extends GltfObject {
        /** 
         RGB value for light's color.
        
        
        */
        private Tuple3<Double, Double, Double> color = Tuple3.triple(1.0, 1.0, 1.0);

        /** 
         Constant light attenuation.
        
        
        */
        private double constantAttenuation;

        /** 
         Angle in radians from centre of spotlight where falloff begins.
        
        
        */
        private double fallOffAngle;

        /** 
         Falloff exponent of the spotlight.
        
        
        */
        private double fallOffExponent;

        /** 
         Linear light attenuation.
        
        
        */
        private double linearAttenuation;

        /** 
         Quadratic light attenuation.
        
        
        */
        private double quadraticAttenuation;

        public SpotLight() {
            this.constantAttenuation = 1.0;
            // The default angle is about pi radians, which toLight converts with toDegree to
            // roughly 180 degrees.
            this.fallOffAngle = 3.14159265;
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            Tuple3[] refcolor = new Tuple3[1];
            double[] refconstantAttenuation = new double[1];
            double[] reffallOffAngle = new double[1];
            double[] reffallOffExponent = new double[1];
            double[] reflinearAttenuation = new double[1];
            double[] refquadraticAttenuation = new double[1];
            // Same seed-and-copy-back pattern as the point light. fallOffAngle stays near pi and
            // fallOffExponent stays at 0 unless the reader writes them.
            super.loadFields(json);
            refcolor[0] = this.color;
            ExtensibleProperty.readVec3(json, "color", refcolor);
            this.color = refcolor[0];
            refconstantAttenuation[0] = this.constantAttenuation;
            ExtensibleProperty.readDouble(json, "constantAttenuation", refconstantAttenuation);
            this.constantAttenuation = refconstantAttenuation[0];
            reffallOffAngle[0] = this.fallOffAngle;
            ExtensibleProperty.readDouble(json, "fallOffAngle", reffallOffAngle);
            this.fallOffAngle = reffallOffAngle[0];
            reffallOffExponent[0] = this.fallOffExponent;
            ExtensibleProperty.readDouble(json, "fallOffExponent", reffallOffExponent);
            this.fallOffExponent = reffallOffExponent[0];
            reflinearAttenuation[0] = this.linearAttenuation;
            ExtensibleProperty.readDouble(json, "linearAttenuation", reflinearAttenuation);
            this.linearAttenuation = reflinearAttenuation[0];
            refquadraticAttenuation[0] = this.quadraticAttenuation;
            ExtensibleProperty.readDouble(json, "quadraticAttenuation", refquadraticAttenuation);
            this.quadraticAttenuation = refquadraticAttenuation[0];
            this.loadName(json);
        }
    }

    @Override
    public final void writeTo(JsonWriter writer) {
        // Lights are only read here; any attempt to serialize one throws.
        throw new UnsupportedOperationException();
    }

    /**
     * The scene light of this kind, as the glTF 1.0 importer builds it; null for ambient or a
     * missing kind.
     */
    final Light toLight() {
        // The Light is created before the kind is checked and is simply dropped when no branch
        // matches.
        Light light = new Light(getName());
        // A branch runs only when type names the kind and that nested object was loaded. For
        // example, type "point" with no point object falls through to null.
        if ("directional".equals(type) && directional != null) {
            light.setLightType(LightType.DIRECTIONAL);
            light.setColor(GltfBitReader.toVector3(directional.color));
        } else if ("point".equals(type) && point != null) {
            light.setLightType(LightType.POINT);
            light.setColor(GltfBitReader.toVector3(point.color));
            light.setConstantAttenuation(point.constantAttenuation);
            light.setLinearAttenuation(point.linearAttenuation);
            light.setQuadraticAttenuation(point.quadraticAttenuation);
        } else if ("spot".equals(type) && spot != null) {
            light.setLightType(LightType.SPOT);
            light.setColor(GltfBitReader.toVector3(spot.color));
            // The stored angle is converted to degrees before it is set, so 0.5 radians becomes
            // about 28.6 degrees.
            light.setFalloff(MathUtils.toDegree(spot.fallOffAngle));
            light.setConstantAttenuation(spot.constantAttenuation);
            light.setLinearAttenuation(spot.linearAttenuation);
            light.setQuadraticAttenuation(spot.quadraticAttenuation);
            // Only the spot kind carries an exponent, and it is attached by property name.
            light.setProperty("FallOffExponent", spot.fallOffExponent);
        } else
            return null;
        // Extras are applied only to a light that a branch built; the null return skips them.
        applyExtrasTo(light);
        return light;
    }

    private AmbientLight ambient;

    private DirectionalLight directional;

    private PointLight point;

    private SpotLight spot;

    /**
     * Compared with literal strings in toLight. It is not checked against which nested objects
     * were actually present.
     */
    private String type;

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        AmbientLight[] refambient = new AmbientLight[1];
        DirectionalLight[] refdirectional = new DirectionalLight[1];
        PointLight[] refpoint = new PointLight[1];
        SpotLight[] refspot = new SpotLight[1];
        String[] reftype = new String[1];
        // Every nested kind is read whatever type says, so one definition may hold several of
        // them; toLight decides which one is used.
        super.loadFields(json);
        refambient[0] = this.ambient;
        ExtensibleProperty.readObject(GltfFactories.gltf2AmbientLight, json, "ambient", refambient);
        this.ambient = refambient[0];
        refdirectional[0] = this.directional;
        ExtensibleProperty.readObject(GltfFactories.gltf2DirectionalLight, json, "directional", refdirectional);
        this.directional = refdirectional[0];
        refpoint[0] = this.point;
        ExtensibleProperty.readObject(GltfFactories.gltf2PointLight, json, "point", refpoint);
        this.point = refpoint[0];
        refspot[0] = this.spot;
        ExtensibleProperty.readObject(GltfFactories.gltf2SpotLight, json, "spot", refspot);
        this.spot = refspot[0];
        reftype[0] = this.type;
        ExtensibleProperty.readString(json, "type", reftype);
        this.type = reftype[0];
        this.loadName(json);
    }
}
