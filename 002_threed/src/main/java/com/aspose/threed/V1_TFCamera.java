/*
 * Holds a version-1 glTF camera, with optional orthographic and perspective parameter objects and
 * a type string, and converts it to and from JSON. Each class reads its keys through one-element
 * holder arrays after the base parse. It writes them between beginObject and endObject, with
 * extensions and extras last. The camera's parse builds the nested objects through ArrayFactory
 * entries, and its write passes them to writeProperty, so their parameters travel inside the
 * camera's own JSON object.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V1_TFCamera extends TFObject {
    /**
     * Orthographic values with no initializer, so all four start at 0.0; that is the seed parse
     * gives TFIO for each key.
     */
    static class V1_TFOrthographic extends TFObject {
        private double xmag;
        private double ymag;
        private double zfar;
        private double znear;

        public final double getXmag() {
            return this.xmag;
        }


        public final void setXmag(double value) {
            this.xmag = value;
        }


        public final double getYmag() {
            return this.ymag;
        }


        public final void setYmag(double value) {
            this.ymag = value;
        }


        public final double getZfar() {
            return this.zfar;
        }


        public final void setZfar(double value) {
            this.zfar = value;
        }


        public final double getZnear() {
            return this.znear;
        }


        public final void setZnear(double value) {
            this.znear = value;
        }

        /**
         * Reads the four doubles in alphabetical key order; each holder is seeded with the current
         * field, so parsing the same object again starts from the values it already holds.
         */
        @Override
        public final void parse(HashMap<String, Object> jObj) {
            super.parse(jObj);
            double[] tmpXmag = {this.xmag};
            TFIO.readDouble(jObj, "xmag", tmpXmag);
            this.xmag = tmpXmag[0];
            double[] tmpYmag = {this.ymag};
            TFIO.readDouble(jObj, "ymag", tmpYmag);
            this.ymag = tmpYmag[0];
            double[] tmpZfar = {this.zfar};
            TFIO.readDouble(jObj, "zfar", tmpZfar);
            this.zfar = tmpZfar[0];
            double[] tmpZnear = {this.znear};
            TFIO.readDouble(jObj, "znear", tmpZnear);
            this.znear = tmpZnear[0];
            parseExtensionsAndExtras(jObj);
        }

        /**
         * All four values are written unconditionally, in an order unrelated to parse; reading is
         * by key lookup, so the order does not matter on a round trip.
         */
        @Override
        public final void write(JsonWriter obj) throws IOException {
            obj.beginObject();
            writeProperty(obj, "zfar", this.zfar);
            writeProperty(obj, "znear", this.znear);
            writeProperty(obj, "ymag", this.ymag);
            writeProperty(obj, "xmag", this.xmag);
            writeExtensionsAndExtras(obj);
            obj.endObject();
        }
    }

    /**
     * Perspective values; like the orthographic set they have no initializer and start at 0.0,
     * aspectRatio included.
     */
    static class V1_TFPerspective extends TFObject {
        private double aspectRatio;
        private double yfov;
        private double zfar;
        private double znear;

        public final double getAspectRatio() {
            return this.aspectRatio;
        }

        public final void setAspectRatio(double value) {
            this.aspectRatio = value;
        }

        public final double getYfov() {
            return this.yfov;
        }

        public final void setYfov(double value) {
            this.yfov = value;
        }

        public final double getZfar() {
            return this.zfar;
        }

        public final void setZfar(double value) {
            this.zfar = value;
        }

        public final double getZnear() {
            return this.znear;
        }

        public final void setZnear(double value) {
            this.znear = value;
        }

        /**
         * Same holder pattern as the orthographic parse, covering aspectRatio, yfov, zfar and
         * znear.
         */
        @Override
        public final void parse(HashMap<String, Object> jObj) {
            super.parse(jObj);
            double[] tmpAspectRatio = {this.aspectRatio};
            TFIO.readDouble(jObj, "aspectRatio", tmpAspectRatio);
            this.aspectRatio = tmpAspectRatio[0];
            double[] tmpYfov = {this.yfov};
            TFIO.readDouble(jObj, "yfov", tmpYfov);
            this.yfov = tmpYfov[0];
            double[] tmpZfar = {this.zfar};
            TFIO.readDouble(jObj, "zfar", tmpZfar);
            this.zfar = tmpZfar[0];
            double[] tmpZnear = {this.znear};
            TFIO.readDouble(jObj, "znear", tmpZnear);
            this.znear = tmpZnear[0];
            parseExtensionsAndExtras(jObj);
        }

        /**
         * Every field is written, so an aspectRatio still at 0.0 appears in the output as 0.0.
         */
        @Override
        public final void write(JsonWriter obj) throws IOException {
            obj.beginObject();
            writeProperty(obj, "yfov", this.yfov);
            writeProperty(obj, "zfar", this.zfar);
            writeProperty(obj, "aspectRatio", this.aspectRatio);
            writeProperty(obj, "znear", this.znear);
            writeExtensionsAndExtras(obj);
            obj.endObject();
        }

    }

    /**
     * Either, both or neither sub-object may be set, and nothing in this class ties them to type,
     * so whoever builds a camera keeps them consistent.
     */
    private V1_TFOrthographic orthographic;
    private V1_TFPerspective perspective;
    private String type;

    public final V1_TFOrthographic getOrthographic() {
        return this.orthographic;
    }

    public final void setOrthographic(V1_TFOrthographic value) {
        this.orthographic = value;
    }

    public final V1_TFPerspective getPerspective() {
        return this.perspective;
    }

    public final void setPerspective(V1_TFPerspective value) {
        this.perspective = value;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String value) {
        this.type = value;
    }

    /**
     * Each ArrayFactory entry names the nested class readObject produces for its key; each slot
     * starts from the current reference, null unless a setter ran.
     */
    @Override
    public final void parse(HashMap<String, Object> jObj) {
        super.parse(jObj);
        V1_TFOrthographic[] tmpOrthographic = {this.orthographic};
        TFIO.readObject(ArrayFactory.V1_ORTHOGRAPHIC, jObj, "orthographic", tmpOrthographic);
        this.orthographic = tmpOrthographic[0];
        V1_TFPerspective[] tmpPerspective = {this.perspective};
        TFIO.readObject(ArrayFactory.V1_PERSPECTIVE, jObj, "perspective", tmpPerspective);
        this.perspective = tmpPerspective[0];
        String[] tmpType = {this.type};
        TFIO.readString(jObj, "type", tmpType);
        this.type = tmpType[0];
        parseExtensionsAndExtras(jObj);
    }

    /**
     * A null sub-object is still handed to writeProperty, so its handling of null decides whether
     * the key appears in the output.
     */
    @Override
    public final void write(JsonWriter obj) throws IOException {
        obj.beginObject();
        writeProperty(obj, "orthographic", this.orthographic);
        writeProperty(obj, "perspective", this.perspective);
        writeProperty(obj, "type", this.type);
        writeExtensionsAndExtras(obj);
        obj.endObject();
    }
}
