/*
 * Holds a version-1 glTF light, a type string plus optional ambient, directional, point and spot
 * parameter objects, and converts it to and from JSON. Every nested class starts with a white
 * color of 1.0 per channel, kept as a three-double tuple. Point and spot add three attenuation
 * terms, with constantAttenuation defaulting to 1.0, and spot adds a fall-off angle and exponent.
 * Each parse reads keys through one-element holder arrays after the base parse and finishes with
 * extensions and extras. Each write emits every field in its own key order.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Tuple;
import com.aspose.threed.utils.Tuple_3;

import java.io.IOException;
import java.util.HashMap;

class V1_TFLight extends TFObject {
    /**
     * Ambient parameters, which consist of a color only.
     */
    static class V1_TFAmbient extends TFObject {

        private Tuple_3<Double, Double, Double> color;


        {
            // Color starts as white, (1.0, 1.0, 1.0), and this tuple is the seed parse passes to
            // readTuple.
            color = Tuple.create(1.0d, 1.0d, 1.0d);
        }


        public final Tuple_3<Double, Double, Double> getColor() {
            return this.color;
        }


        public final void setColor(Tuple_3<Double, Double, Double> value) {
            this.color = value;
        }

        @Override
        public final void parse(HashMap<String, Object> jObj) {
            super.parse(jObj);
            // The holder is declared as a raw Tuple_3 array, so assigning slot 0 back to the
            // Tuple_3<Double, Double, Double> field is an unchecked conversion whose element types
            // are not checked at run time.
            Tuple_3[] tmpColor = {this.color};
            TFIO.readTuple(jObj, "color", tmpColor);
            this.color = tmpColor[0];
            parseExtensionsAndExtras(jObj);
        }

        @Override
        public final void write(JsonWriter obj) throws IOException {
            obj.beginObject();
            writeProperty(obj, "color", this.color);
            writeExtensionsAndExtras(obj);
            obj.endObject();
        }
    }

    /**
     * Directional parameters, shaped exactly like ambient: a single color defaulting to white.
     */
    static class V1_TFDirectional extends TFObject {
        private Tuple_3<Double, Double, Double> color;

        {
            color = Tuple.create(1.0d, 1.0d, 1.0d);
        }

        public final Tuple_3<Double, Double, Double> getColor() {
            return this.color;
        }


        public final void setColor(Tuple_3<Double, Double, Double> value) {
            this.color = value;
        }

        @Override
        public final void parse(HashMap<String, Object> jObj) {
            super.parse(jObj);
            // Same raw-holder pattern as the ambient parse.
            Tuple_3[] tmpColor = {this.color};
            TFIO.readTuple(jObj, "color", tmpColor);
            this.color = tmpColor[0];
            parseExtensionsAndExtras(jObj);
        }

        @Override
        public final void write(JsonWriter obj) throws IOException {
            obj.beginObject();
            writeProperty(obj, "color", this.color);
            writeExtensionsAndExtras(obj);
            obj.endObject();
        }
    }

    /**
     * Point values; linearAttenuation and quadraticAttenuation have no initializer and start at
     * 0.0, so with the defaults only the constant term is 1.0.
     */
    static class V1_TFPoint extends TFObject {
        private Tuple_3<Double, Double, Double> color;
        private double constantAttenuation;
        private double linearAttenuation;
        private double quadraticAttenuation;

        {
            color = Tuple.create(1.0, 1.0, 1.0);
            constantAttenuation = 1.0;
        }

        public final Tuple_3<Double, Double, Double> getColor() {
            return this.color;
        }

        public final void setColor(Tuple_3<Double, Double, Double> value) {
            this.color = value;
        }

        public final double getConstantAttenuation() {
            return this.constantAttenuation;
        }

        public final void setConstantAttenuation(double value) {
            this.constantAttenuation = value;
        }

        public final double getLinearAttenuation() {
            return this.linearAttenuation;
        }

        public final void setLinearAttenuation(double value) {
            this.linearAttenuation = value;
        }

        public final double getQuadraticAttenuation() {
            return this.quadraticAttenuation;
        }

        public final void setQuadraticAttenuation(double value) {
            this.quadraticAttenuation = value;
        }

        /**
         * Reads color and then the three attenuation terms, each holder seeded with the field's
         * current or default value.
         */
        @Override
        public final void parse(HashMap<String, Object> jObj) {
            super.parse(jObj);
            Tuple_3[] tmpColor = {this.color};
            TFIO.readTuple(jObj, "color", tmpColor);
            this.color = tmpColor[0];
            double[] tmpConstant = {this.constantAttenuation};
            TFIO.readDouble(jObj, "constantAttenuation", tmpConstant);
            this.constantAttenuation = tmpConstant[0];
            double[] tmpLinear = {this.linearAttenuation};
            TFIO.readDouble(jObj, "linearAttenuation", tmpLinear);
            this.linearAttenuation = tmpLinear[0];
            double[] tmpQuadratic = {this.quadraticAttenuation};
            TFIO.readDouble(jObj, "quadraticAttenuation", tmpQuadratic);
            this.quadraticAttenuation = tmpQuadratic[0];
            parseExtensionsAndExtras(jObj);
        }

        /**
         * All four values are written even when they still hold defaults; a point built in code
         * and never changed writes color (1.0, 1.0, 1.0), quadratic 0.0, linear 0.0 and constant
         * 1.0.
         */
        @Override
        public final void write(JsonWriter obj) throws IOException {
            obj.beginObject();
            writeProperty(obj, "color", this.color);
            writeProperty(obj, "quadraticAttenuation", this.quadraticAttenuation);
            writeProperty(obj, "linearAttenuation", this.linearAttenuation);
            writeProperty(obj, "constantAttenuation", this.constantAttenuation);
            writeExtensionsAndExtras(obj);
            obj.endObject();
        }
    }

    /**
     * Spot values: the point light's color and attenuation terms plus fallOffAngle and
     * fallOffExponent.
     */
    static class V1_TFSpot extends TFObject {
        private Tuple_3<Double, Double, Double> color;
        private double constantAttenuation;
        private double fallOffAngle;
        private double fallOffExponent;
        private double linearAttenuation;
        private double quadraticAttenuation;

        {
            color = Tuple.create(1.0, 1.0, 1.0);
            constantAttenuation = 1.0;
            // fallOffAngle defaults to 3.14159265, approximately π, while fallOffExponent and the
            // linear and quadratic terms start at 0.0.
            fallOffAngle = 3.14159265;
        }

        public final Tuple_3<Double, Double, Double> getColor() {
            return this.color;
        }


        public final void setColor(Tuple_3<Double, Double, Double> value) {
            this.color = value;
        }

        public final double getConstantAttenuation() {
            return this.constantAttenuation;
        }

        public final void setConstantAttenuation(double value) {
            this.constantAttenuation = value;
        }

        public final double getFallOffAngle() {
            return this.fallOffAngle;
        }


        public final void setFallOffAngle(double value) {
            this.fallOffAngle = value;
        }


        public final double getFallOffExponent() {
            return this.fallOffExponent;
        }


        public final void setFallOffExponent(double value) {
            this.fallOffExponent = value;
        }

        public final double getLinearAttenuation() {
            return this.linearAttenuation;
        }


        public final void setLinearAttenuation(double value) {
            this.linearAttenuation = value;
        }


        public final double getQuadraticAttenuation() {
            return this.quadraticAttenuation;
        }


        public final void setQuadraticAttenuation(double value) {
            this.quadraticAttenuation = value;
        }

        /**
         * Reads the six keys in alphabetical order, each holder seeded with the current value, so
         * keys TFIO does not replace keep the defaults above.
         */
        @Override
        public final void parse(HashMap<String, Object> jObj) {
            super.parse(jObj);
            Tuple_3[] tmpColor = {this.color};
            TFIO.readTuple(jObj, "color", tmpColor);
            this.color = tmpColor[0];
            double[] tmpConstant = {this.constantAttenuation};
            TFIO.readDouble(jObj, "constantAttenuation", tmpConstant);
            this.constantAttenuation = tmpConstant[0];
            double[] tmpFallOffAngle = {this.fallOffAngle};
            TFIO.readDouble(jObj, "fallOffAngle", tmpFallOffAngle);
            this.fallOffAngle = tmpFallOffAngle[0];
            double[] tmpFallOffExponent = {this.fallOffExponent};
            TFIO.readDouble(jObj, "fallOffExponent", tmpFallOffExponent);
            this.fallOffExponent = tmpFallOffExponent[0];
            double[] tmpLinear = {this.linearAttenuation};
            TFIO.readDouble(jObj, "linearAttenuation", tmpLinear);
            this.linearAttenuation = tmpLinear[0];
            double[] tmpQuadratic = {this.quadraticAttenuation};
            TFIO.readDouble(jObj, "quadraticAttenuation", tmpQuadratic);
            this.quadraticAttenuation = tmpQuadratic[0];
            parseExtensionsAndExtras(jObj);
        }

        /**
         * All six values are written, in an order that differs from parse; parse looks keys up by
         * name, so the order has no effect when the object is read back.
         */
        @Override
        public final void write(JsonWriter obj) throws IOException {
            obj.beginObject();
            writeProperty(obj, "color", this.color);
            writeProperty(obj, "quadraticAttenuation", this.quadraticAttenuation);
            writeProperty(obj, "fallOffAngle", this.fallOffAngle);
            writeProperty(obj, "constantAttenuation", this.constantAttenuation);
            writeProperty(obj, "fallOffExponent", this.fallOffExponent);
            writeProperty(obj, "linearAttenuation", this.linearAttenuation);
            writeExtensionsAndExtras(obj);
            obj.endObject();
        }
    }

    /**
     * Any number of the four sub-objects may be set alongside type; nothing in this class checks
     * that the set one matches type.
     */
    private V1_TFAmbient ambient;
    private V1_TFDirectional directional;
    private V1_TFPoint point;
    private V1_TFSpot spot;
    private String type;

    public final V1_TFAmbient getAmbient() {
        return this.ambient;
    }

    public final void setAmbient(V1_TFAmbient value) {
        this.ambient = value;
    }

    public final V1_TFDirectional getDirectional() {
        return this.directional;
    }


    public final void setDirectional(V1_TFDirectional value) {
        this.directional = value;
    }

    public final V1_TFPoint getPoint() {
        return this.point;
    }

    public final void setPoint(V1_TFPoint value) {
        this.point = value;
    }


    public final V1_TFSpot getSpot() {
        return this.spot;
    }

    public final void setSpot(V1_TFSpot value) {
        this.spot = value;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String value) {
        this.type = value;
    }

    /**
     * Each sub-object key has its own ArrayFactory entry so readObject builds the matching nested
     * class; slots start from the current references, null unless a setter ran.
     */
    @Override
    public final void parse(HashMap<String, Object> jObj) {
        super.parse(jObj);
        V1_TFAmbient[] tmpAmbient = {this.ambient};
        TFIO.readObject(ArrayFactory.V1_AMBIENT, jObj, "ambient", tmpAmbient);
        this.ambient = tmpAmbient[0];
        V1_TFDirectional[] tmpDirectional = {this.directional};
        TFIO.readObject(ArrayFactory.V1_DIRECTIONAL, jObj, "directional", tmpDirectional);
        this.directional = tmpDirectional[0];
        V1_TFPoint[] tmpPoint = {this.point};
        TFIO.readObject(ArrayFactory.V1_POINT, jObj, "point", tmpPoint);
        this.point = tmpPoint[0];
        V1_TFSpot[] tmpSpot = {this.spot};
        TFIO.readObject(ArrayFactory.V1_SPOT, jObj, "spot", tmpSpot);
        this.spot = tmpSpot[0];
        String[] tmpType = {this.type};
        TFIO.readString(jObj, "type", tmpType);
        this.type = tmpType[0];
        parseExtensionsAndExtras(jObj);
    }


    /**
     * Sub-objects go to writeProperty whether or not they are null, so its handling of null
     * decides which of the four keys appear.
     */
    @Override
    public final void write(JsonWriter obj) throws IOException {
        obj.beginObject();
        writeProperty(obj, "directional", this.directional);
        writeProperty(obj, "point", this.point);
        writeProperty(obj, "ambient", this.ambient);
        writeProperty(obj, "type", this.type);
        writeProperty(obj, "spot", this.spot);
        writeExtensionsAndExtras(obj);
        obj.endObject();
    }
}
