/*
 * Holds a glTF light entry with a type string and up to four optional parameter blocks
 * (directional, point, ambient, spot), each a nested extension with its own defaults, JSON reader
 * and writer. loadFields fills every block through its factory and then reads the type. writeTo
 * passes all four blocks to writeOptional regardless of type, so unlike the camera the type string
 * does not filter output. Colors are held as Tuple3 triples of Doubles, and attenuation and
 * falloff values as doubles.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfLight extends GltfExtension
{
    @Override
    public final void writeTo(JsonWriter jsonWriter) throws IOException
    {
        jsonWriter.beginObject();
        // All four blocks go through writeOptional in a fixed order, with type written between
        // ambient and spot; keeping the blocks consistent with type is left to whoever sets them.
        writeOptional(jsonWriter, "directional", directionalLight);
        writeOptional(jsonWriter, "point", pointLight);
        writeOptional(jsonWriter, "ambient", ambientLight);
        writeString(jsonWriter, "type", type);
        writeOptional(jsonWriter, "spot", spotLight);
        writeExtensions(jsonWriter);
        jsonWriter.endObject();
    }

    /**
     * Ambient light carries only a color, which starts as white (1, 1, 1).
     */
    static class AmbientLight extends GltfExtension
    {
        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException
        {
            jsonWriter.beginObject();
            writeVec3(jsonWriter, "color", color);
            writeExtensions(jsonWriter);
            jsonWriter.endObject();
        }

        private Tuple3<Double, Double, Double> color;

        public AmbientLight()
        {
            // This white triple is the value seeded into the holder in loadFields, so it stays
            // unless the reader replaces it.
            color = Tuple3.triple(1.0, 1.0, 1.0);
        }

        public final Tuple3<Double, Double, Double> getColor()
        {
            return color;
        }

        public final void setColor(Tuple3<Double, Double, Double> value)
        {
            color = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            // The raw Tuple3 array is needed because Java cannot create arrays of a parameterized
            // type directly; the element is still used as a Tuple3 of Doubles.
            Tuple3<Double, Double, Double>[] o = new Tuple3[1];
            o[0] = color;
            ExtensibleProperty.readVec3(fields, "color", o);
            color = o[0];
            loadName(fields);
        }
    }

    /**
     * Directional light has the same single color field and white default as the ambient block;
     * only the key it sits under in the parent differs.
     */
    static class DirectionalLight extends GltfExtension
    {
        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException
        {
            jsonWriter.beginObject();
            writeVec3(jsonWriter, "color", color);
            writeExtensions(jsonWriter);
            jsonWriter.endObject();
        }

        private Tuple3<Double, Double, Double> color;

        public DirectionalLight()
        {
            color = Tuple3.triple(1.0, 1.0, 1.0);
        }

        public final Tuple3<Double, Double, Double> getColor()
        {
            return color;
        }

        public final void setColor(Tuple3<Double, Double, Double> value)
        {
            color = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            Tuple3<Double, Double, Double>[] o = new Tuple3[1];
            o[0] = color;
            ExtensibleProperty.readVec3(fields, "color", o);
            color = o[0];
            loadName(fields);
        }
    }

    /**
     * Point light adds three attenuation terms to the color; a freshly built instance has
     * constant, linear and quadratic terms of 1, 0 and 0.
     */
    static class PointLight extends GltfExtension
    {
        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException
        {
            jsonWriter.beginObject();
            writeVec3(jsonWriter, "color", color);
            // Attenuation terms are written quadratic, linear, constant; reading looks each up by
            // key, so this order has no effect on loading.
            writeDouble(jsonWriter, "quadraticAttenuation", quadraticAttenuation);
            writeDouble(jsonWriter, "linearAttenuation", linearAttenuation);
            writeDouble(jsonWriter, "constantAttenuation", constantAttenuation);
            writeExtensions(jsonWriter);
            jsonWriter.endObject();
        }

        private Tuple3<Double, Double, Double> color;

        public PointLight()
        {
            color = Tuple3.triple(1.0, 1.0, 1.0);
            // Only constantAttenuation needs an explicit default; the other two doubles start at 0
            // by Java field initialization.
            constantAttenuation = 1;
        }

        public final Tuple3<Double, Double, Double> getColor()
        {
            return color;
        }

        public final void setColor(Tuple3<Double, Double, Double> value)
        {
            color = value;
        }

        private double constantAttenuation;

        public final double getConstantAttenuation()
        {
            return constantAttenuation;
        }

        public final void setConstantAttenuation(double value)
        {
            constantAttenuation = value;
        }

        private double linearAttenuation;

        public final double getLinearAttenuation()
        {
            return linearAttenuation;
        }

        public final void setLinearAttenuation(double value)
        {
            linearAttenuation = value;
        }

        private double quadraticAttenuation;

        public final double getQuadraticAttenuation()
        {
            return quadraticAttenuation;
        }

        public final void setQuadraticAttenuation(double value)
        {
            quadraticAttenuation = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            Tuple3<Double, Double, Double>[] o = new Tuple3[1];
            o[0] = color;
            ExtensibleProperty.readVec3(fields, "color", o);
            color = o[0];
            // One double holder serves all three terms, reseeded from the matching field before
            // each read so no value leaks into the wrong term.
            double[] d = new double[1];
            d[0] = constantAttenuation;
            ExtensibleProperty.readDouble(fields, "constantAttenuation", d);
            constantAttenuation = d[0];
            d[0] = linearAttenuation;
            ExtensibleProperty.readDouble(fields, "linearAttenuation", d);
            linearAttenuation = d[0];
            d[0] = quadraticAttenuation;
            ExtensibleProperty.readDouble(fields, "quadraticAttenuation", d);
            quadraticAttenuation = d[0];
            loadName(fields);
        }
    }

    /**
     * Spot light carries the point-light fields plus a falloff angle and a falloff exponent.
     */
    static class SpotLight extends GltfExtension
    {
        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException
        {
            jsonWriter.beginObject();
            writeVec3(jsonWriter, "color", color);
            writeDouble(jsonWriter, "quadraticAttenuation", quadraticAttenuation);
            // Six keys are written plus extensions, with the two falloff values placed between the
            // attenuation terms; reading is by key, so order is free.
            writeDouble(jsonWriter, "fallOffAngle", fallOffAngle);
            writeDouble(jsonWriter, "constantAttenuation", constantAttenuation);
            writeDouble(jsonWriter, "fallOffExponent", fallOffExponent);
            writeDouble(jsonWriter, "linearAttenuation", linearAttenuation);
            writeExtensions(jsonWriter);
            jsonWriter.endObject();
        }

        private Tuple3<Double, Double, Double> color;

        public SpotLight()
        {
            color = Tuple3.triple(1.0, 1.0, 1.0);
            constantAttenuation = 1;
            // The falloff angle starts at 3.14159265, about pi, and the exponent at 0 by field
            // initialization.
            fallOffAngle = 3.14159265;
        }

        public final Tuple3<Double, Double, Double> getColor()
        {
            return color;
        }

        public final void setColor(Tuple3<Double, Double, Double> value)
        {
            color = value;
        }

        private double constantAttenuation;

        public final double getConstantAttenuation()
        {
            return constantAttenuation;
        }

        public final void setConstantAttenuation(double value)
        {
            constantAttenuation = value;
        }

        private double fallOffAngle;

        public final double getFallOffAngle()
        {
            return fallOffAngle;
        }

        public final void setFallOffAngle(double value)
        {
            fallOffAngle = value;
        }

        private double fallOffExponent;

        public final double getFallOffExponent()
        {
            return fallOffExponent;
        }

        public final void setFallOffExponent(double value)
        {
            fallOffExponent = value;
        }

        private double linearAttenuation;

        public final double getLinearAttenuation()
        {
            return linearAttenuation;
        }

        public final void setLinearAttenuation(double value)
        {
            linearAttenuation = value;
        }

        private double quadraticAttenuation;

        public final double getQuadraticAttenuation()
        {
            return quadraticAttenuation;
        }

        public final void setQuadraticAttenuation(double value)
        {
            quadraticAttenuation = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            Tuple3<Double, Double, Double>[] o = new Tuple3[1];
            o[0] = color;
            ExtensibleProperty.readVec3(fields, "color", o);
            color = o[0];
            // Each of the five doubles shares holder d, reseeded from its own field before every
            // read, so one key's result cannot end up in another field.
            double[] d = new double[1];
            d[0] = constantAttenuation;
            ExtensibleProperty.readDouble(fields, "constantAttenuation", d);
            constantAttenuation = d[0];
            d[0] = fallOffAngle;
            ExtensibleProperty.readDouble(fields, "fallOffAngle", d);
            fallOffAngle = d[0];
            d[0] = fallOffExponent;
            ExtensibleProperty.readDouble(fields, "fallOffExponent", d);
            fallOffExponent = d[0];
            d[0] = linearAttenuation;
            ExtensibleProperty.readDouble(fields, "linearAttenuation", d);
            linearAttenuation = d[0];
            d[0] = quadraticAttenuation;
            ExtensibleProperty.readDouble(fields, "quadraticAttenuation", d);
            quadraticAttenuation = d[0];
            loadName(fields);
        }
    }

    /**
     * Each block field is null until loadFields or a setter supplies one; the nested constructors'
     * defaults only apply once an instance exists.
     */
    private DirectionalLight directionalLight;

    public final DirectionalLight getDirectionalLight()
    {
        return directionalLight;
    }

    public final void setDirectionalLight(DirectionalLight value)
    {
        directionalLight = value;
    }

    private PointLight pointLight;

    public final PointLight getPointLight()
    {
        return pointLight;
    }

    public final void setPointLight(PointLight value)
    {
        pointLight = value;
    }

    private AmbientLight ambientLight;

    public final AmbientLight getAmbientLight()
    {
        return ambientLight;
    }

    public final void setAmbientLight(AmbientLight value)
    {
        ambientLight = value;
    }

    private SpotLight spotLight;

    public final SpotLight getSpotLight()
    {
        return spotLight;
    }

    public final void setSpotLight(SpotLight value)
    {
        spotLight = value;
    }

    private String type;

    public final String getType()
    {
        return type;
    }

    public final void setType(String value)
    {
        type = value;
    }

    @Override
    public final void loadFields(HashMap<String, Object> fields)
    {
        super.loadFields(fields);
        AmbientLight[] o = new AmbientLight[1];
        o[0] = ambientLight;
        // Every block is read even if type names only one, so a source listing several keeps them
        // all, and writeTo writes all of them back.
        ExtensibleProperty.readObject(GltfFactories.ambientLight, fields, "ambient", o);
        ambientLight = o[0];
        DirectionalLight[] d = new DirectionalLight[1];
        d[0] = directionalLight;
        ExtensibleProperty.readObject(GltfFactories.directionalLight, fields, "directional", d);
        directionalLight = d[0];
        PointLight[] p = new PointLight[1];
        p[0] = pointLight;
        ExtensibleProperty.readObject(GltfFactories.pointLight, fields, "point", p);
        pointLight = p[0];
        SpotLight[] s = new SpotLight[1];
        s[0] = spotLight;
        ExtensibleProperty.readObject(GltfFactories.spotLight, fields, "spot", s);
        spotLight = s[0];
        String[] t = new String[1];
        t[0] = type;
        // Type is read last and is not used to check which blocks were present.
        ExtensibleProperty.readString(fields, "type", t);
        type = t[0];
        loadName(fields);
    }
}
