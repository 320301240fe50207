/*
 * Reads a glTF light record: a type string plus four sub-objects for ambient, directional, point
 * and spot lights, each a TFObject2 that pulls its own keys through TFIO. Every field goes through
 * a one-element holder seeded with its current value, so the declared initialisers are the values
 * kept whenever TFIO leaves a slot untouched. The outer writeTo throws
 * UnsupportedOperationException, and the nested classes override only readFrom, so this class
 * serves reading.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Tuple;
import com.aspose.threed.utils.Tuple_3;

import java.util.HashMap;

class V2_TFLight extends TFObject2 {
    /**
     * Ambient light holds only a colour, starting with every component at 1.0.
     */
    static class V2_TFAmbient extends TFObject2 {
        private Tuple_3<Double, Double, Double> color = Tuple.create(Double.valueOf(1.0), Double.valueOf(1.0),
                Double.valueOf(1.0));

        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                // The holder is a raw Tuple_3 array because Java cannot create an array of a
                // generic type, which makes the copy back into the typed field an unchecked
                // assignment.
                Tuple_3[] __color_ref = new Tuple_3[1];
                super.readFrom(values);
                __color_ref[0] = color;
                TFIO.readValue(values, "color", __color_ref);
                color = __color_ref[0];
                readExtras(values);
            }
        }
    }

    /**
     * Directional light reads the same single colour key as ambient, with the same starting value
     * of 1.0 per component.
     */
    static class V2_TFDirectional extends TFObject2 {
        private Tuple_3<Double, Double, Double> color = Tuple.create(Double.valueOf(1.0), Double.valueOf(1.0),
                Double.valueOf(1.0));

        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                Tuple_3[] __color_ref = new Tuple_3[1];
                super.readFrom(values);
                __color_ref[0] = color;
                TFIO.readValue(values, "color", __color_ref);
                color = __color_ref[0];
                readExtras(values);
            }
        }
    }

    /**
     * Point light adds three attenuation coefficients on top of the colour; constant starts at 1.0
     * while linear and quadratic start at 0.0.
     */
    static class V2_TFPoint extends TFObject2 {
        private Tuple_3<Double, Double, Double> color = Tuple.create(Double.valueOf(1.0), Double.valueOf(1.0),
                Double.valueOf(1.0));
        private double constantAttenuation = 1.0;
        private double linearAttenuation;
        private double quadraticAttenuation;

        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                Tuple_3[] __color_ref = new Tuple_3[1];
                double[] __constantAttenuation_ref = new double[1];
                double[] __linearAttenuation_ref = new double[1];
                double[] __quadraticAttenuation_ref = new double[1];
                // The order is base TFObject2 state, then colour and the three attenuation keys,
                // then extras last.
                super.readFrom(values);
                __color_ref[0] = color;
                TFIO.readValue(values, "color", __color_ref);
                color = __color_ref[0];
                __constantAttenuation_ref[0] = constantAttenuation;
                TFIO.readValue(values, "constantAttenuation", __constantAttenuation_ref);
                constantAttenuation = __constantAttenuation_ref[0];
                __linearAttenuation_ref[0] = linearAttenuation;
                TFIO.readValue(values, "linearAttenuation", __linearAttenuation_ref);
                linearAttenuation = __linearAttenuation_ref[0];
                __quadraticAttenuation_ref[0] = quadraticAttenuation;
                TFIO.readValue(values, "quadraticAttenuation", __quadraticAttenuation_ref);
                quadraticAttenuation = __quadraticAttenuation_ref[0];
                readExtras(values);
            }
        }
    }

    /**
     * Spot light carries the point light's fields plus fallOffAngle and fallOffExponent, read in
     * declaration order.
     */
    static class V2_TFSpot extends TFObject2 {
        private Tuple_3<Double, Double, Double> color = Tuple.create(Double.valueOf(1.0), Double.valueOf(1.0),
                Double.valueOf(1.0));
        private double constantAttenuation = 1.0;
        /**
         * Starts at 3.14159265 and is kept unless readValue replaces it; fallOffExponent starts at
         * 0.0.
         */
        private double fallOffAngle = 3.14159265;
        private double fallOffExponent;
        private double linearAttenuation;
        private double quadraticAttenuation;

        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                Tuple_3[] __color_ref = new Tuple_3[1];
                double[] __constantAttenuation_ref = new double[1];
                double[] __fallOffAngle_ref = new double[1];
                double[] __fallOffExponent_ref = new double[1];
                double[] __linearAttenuation_ref = new double[1];
                double[] __quadraticAttenuation_ref = new double[1];
                super.readFrom(values);
                __color_ref[0] = color;
                TFIO.readValue(values, "color", __color_ref);
                color = __color_ref[0];
                __constantAttenuation_ref[0] = constantAttenuation;
                TFIO.readValue(values, "constantAttenuation", __constantAttenuation_ref);
                constantAttenuation = __constantAttenuation_ref[0];
                __fallOffAngle_ref[0] = fallOffAngle;
                TFIO.readValue(values, "fallOffAngle", __fallOffAngle_ref);
                fallOffAngle = __fallOffAngle_ref[0];
                __fallOffExponent_ref[0] = fallOffExponent;
                TFIO.readValue(values, "fallOffExponent", __fallOffExponent_ref);
                fallOffExponent = __fallOffExponent_ref[0];
                __linearAttenuation_ref[0] = linearAttenuation;
                TFIO.readValue(values, "linearAttenuation", __linearAttenuation_ref);
                linearAttenuation = __linearAttenuation_ref[0];
                __quadraticAttenuation_ref[0] = quadraticAttenuation;
                TFIO.readValue(values, "quadraticAttenuation", __quadraticAttenuation_ref);
                quadraticAttenuation = __quadraticAttenuation_ref[0];
                readExtras(values);
            }
        }
    }

    /**
     * Each kind of light has its own field. readFrom tries all four keys, so nothing here ties the
     * filled sub-object to the type string.
     */
    private V2_TFAmbient ambient;
    private V2_TFDirectional directional;
    private V2_TFPoint point;
    private V2_TFSpot spot;
    private String type;

    @Override
    public final void writeTo(JsonWriter writer) {
        // Every call throws UnsupportedOperationException, whatever the writer holds.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void readFrom(HashMap<String, Object> values) {
        {
            // The holders are created before super.readFrom but seeded and filled only after it,
            // so the base call never sees them.
            V2_TFAmbient[] __ambient_ref = new V2_TFAmbient[1];
            V2_TFDirectional[] __directional_ref = new V2_TFDirectional[1];
            V2_TFPoint[] __point_ref = new V2_TFPoint[1];
            V2_TFSpot[] __spot_ref = new V2_TFSpot[1];
            String[] __type_ref = new String[1];
            // Base state comes first; then readObject receives the factory matching each field,
            // ArrayFactory.tfAmbient through tfSpot. The type string is read after the four
            // sub-objects, and extras last.
            super.readFrom(values);
            __ambient_ref[0] = ambient;
            TFIO.readObject(ArrayFactory.tfAmbient, values, "ambient", __ambient_ref);
            ambient = __ambient_ref[0];
            __directional_ref[0] = directional;
            TFIO.readObject(ArrayFactory.tfDirectional, values, "directional", __directional_ref);
            directional = __directional_ref[0];
            __point_ref[0] = point;
            TFIO.readObject(ArrayFactory.tfPoint, values, "point", __point_ref);
            point = __point_ref[0];
            __spot_ref[0] = spot;
            TFIO.readObject(ArrayFactory.tfSpot, values, "spot", __spot_ref);
            spot = __spot_ref[0];
            __type_ref[0] = type;
            TFIO.readValue(values, "type", __type_ref);
            type = __type_ref[0];
            readExtras(values);
        }
    }
}
