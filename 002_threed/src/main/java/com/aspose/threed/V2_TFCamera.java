/*
 * Models a glTF camera record that is read from a parsed key-value map and written back as a JSON
 * object through JsonWriter. The outer class holds a type string plus one orthographic and one
 * perspective sub-object, each a TFObject2 with its own writeTo and readFrom. readFrom fills every
 * field through TFIO using a one-element array holder. writeTo emits only the sub-object that the
 * type string selects, then the type and the name. The two projection classes keep plain doubles
 * with getters and setters, so callers can fill them before writing.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V2_TFCamera extends TFObject2 {
    /**
     * Orthographic projection values: the four doubles start at 0.0 and are written in the order
     * xmag, ymag, zfar, znear, followed by extras.
     */
    static class V2_TFOrthographic extends TFObject2 {
        private double xmag;
        private double ymag;
        private double zfar;
        private double znear;

        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            // beginObject and endObject bracket every property write so the output is a single
            // JSON object, and extras are appended after the named properties.
            writer.beginObject();
            writeProperty(writer, "xmag", this.xmag);
            writeProperty(writer, "ymag", this.ymag);
            writeProperty(writer, "zfar", this.zfar);
            writeProperty(writer, "znear", this.znear);
            writeExtras(writer);
            writer.endObject();
        }

        public final double getXmag() {
            return xmag;
        }

        public final void setXmag(double value) {
            xmag = value;
        }

        public final double getYmag() {
            return ymag;
        }

        public final void setYmag(double value) {
            ymag = value;
        }

        public final double getZfar() {
            return zfar;
        }

        public final void setZfar(double value) {
            zfar = value;
        }

        public final double getZnear() {
            return znear;
        }

        public final void setZnear(double value) {
            znear = value;

        }

        /**
         * Each field's current value is seeded into a one-element array that TFIO.readValue can
         * overwrite, because Java cannot pass a double field by reference. Copying slot 0 back
         * afterwards means the field keeps its prior value if the call leaves the slot untouched.
         */
        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                double[] __xmag_ref = new double[1];
                double[] __ymag_ref = new double[1];
                double[] __zfar_ref = new double[1];
                double[] __znear_ref = new double[1];
                // super.readFrom runs before the fields so base TFObject2 state is filled first,
                // and readExtras runs after the named keys.
                super.readFrom(values);
                __xmag_ref[0] = xmag;
                TFIO.readValue(values, "xmag", __xmag_ref);
                xmag = __xmag_ref[0];
                __ymag_ref[0] = ymag;
                TFIO.readValue(values, "ymag", __ymag_ref);
                ymag = __ymag_ref[0];
                __zfar_ref[0] = zfar;
                TFIO.readValue(values, "zfar", __zfar_ref);
                zfar = __zfar_ref[0];
                __znear_ref[0] = znear;
                TFIO.readValue(values, "znear", __znear_ref);
                znear = __znear_ref[0];
                readExtras(values);
            }

        }
    }

    /**
     * Perspective projection: aspectRatio and yfov take the place of the orthographic xmag and
     * ymag, while zfar, znear and the read and write order follow the same pattern.
     */
    static class V2_TFPerspective extends TFObject2 {
        private double aspectRatio;
        private double yfov;
        private double zfar;
        private double znear;

        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            writeProperty(writer, "aspectRatio", this.aspectRatio);
            writeProperty(writer, "yfov", this.yfov);
            writeProperty(writer, "zfar", this.zfar);
            writeProperty(writer, "znear", this.znear);
            writeExtras(writer);
            writer.endObject();
        }

        public final double getAspectRatio() {
            return aspectRatio;
        }

        public final void setAspectRatio(double value) {
            aspectRatio = value;
        }

        public final double getYfov() {
            return yfov;
        }

        public final void setYfov(double value) {
            yfov = value;
        }

        public final double getZfar() {
            return zfar;
        }

        public final void setZfar(double value) {
            zfar = value;
        }

        public final double getZnear() {
            return znear;
        }

        public final void setZnear(double value) {
            znear = value;

        }

        @Override
        public final void readFrom(HashMap<String, Object> values) {
            {
                double[] __aspectRatio_ref = new double[1];
                double[] __yfov_ref = new double[1];
                double[] __zfar_ref = new double[1];
                double[] __znear_ref = new double[1];
                // This uses the same holder pattern as the orthographic readFrom: base state
                // first, then each key into its own slot, and extras last.
                super.readFrom(values);
                __aspectRatio_ref[0] = aspectRatio;
                TFIO.readValue(values, "aspectRatio", __aspectRatio_ref);
                aspectRatio = __aspectRatio_ref[0];
                __yfov_ref[0] = yfov;
                TFIO.readValue(values, "yfov", __yfov_ref);
                yfov = __yfov_ref[0];
                __zfar_ref[0] = zfar;
                TFIO.readValue(values, "zfar", __zfar_ref);
                zfar = __zfar_ref[0];
                __znear_ref[0] = znear;
                TFIO.readValue(values, "znear", __znear_ref);
                znear = __znear_ref[0];
                readExtras(values);
            }

        }
    }

    /**
     * Package-private with no accessor, so code in com.aspose.threed reaches it directly.
     */
    Camera native_;
    private V2_TFOrthographic orthographic;
    private V2_TFPerspective perspective;
    /**
     * Selects which projection writeTo emits. Only the exact strings "orthographic" and
     * "perspective" match, compared case-sensitively with the literal on the left, so a null type
     * matches neither without throwing.
     */
    private String type;

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        // only the projection matching the camera type is written
        if ("orthographic".equals(type)) {
            writeProperty(writer, "orthographic", orthographic);
        }
        else if ("perspective".equals(type)) {
            writeProperty(writer, "perspective", perspective);
        }

        // Type and name follow the projection. For example, a camera with type "perspective"
        // writes perspective, type, name, then extras, while a type of null or any other string
        // writes no projection at all.
        writeProperty(writer, "type", this.type);
        writeProperty(writer, "name", this.getName());
        writeExtras(writer);
        writer.endObject();
    }

    public final V2_TFOrthographic getOrthographic() {
        return orthographic;
    }

    public final void setOrthographic(V2_TFOrthographic value) {
        orthographic = value;
    }

    public final V2_TFPerspective getPerspective() {
        return perspective;
    }

    /**
     * Setting a projection object does not change type; writeTo emits it only when setType has
     * been given the matching string.
     */
    public final void setPerspective(V2_TFPerspective value) {
        perspective = value;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String value) {
        type = value;

    }

    /**
     * Base state is read first, then both projection keys are tried whatever the type holds, so
     * after reading both, either or neither projection may be set.
     */
    @Override
    public final void readFrom(HashMap<String, Object> values) {
        {
            V2_TFOrthographic[] __orthographic_ref = new V2_TFOrthographic[1];
            V2_TFPerspective[] __perspective_ref = new V2_TFPerspective[1];
            String[] __type_ref = new String[1];
            super.readFrom(values);
            __orthographic_ref[0] = orthographic;
            // readObject receives the factory matching the field's class,
            // ArrayFactory.tfOrthographic here and tfPerspective below. The seeded slot keeps any
            // existing object if the call leaves it unchanged.
            TFIO.readObject(ArrayFactory.tfOrthographic, values, "orthographic", __orthographic_ref);
            orthographic = __orthographic_ref[0];
            __perspective_ref[0] = perspective;
            TFIO.readObject(ArrayFactory.tfPerspective, values, "perspective", __perspective_ref);
            perspective = __perspective_ref[0];
            __type_ref[0] = type;
            TFIO.readValue(values, "type", __type_ref);
            type = __type_ref[0];
            readExtras(values);
        }

    }
}
