/*
 * Models a glTF camera as a type string plus an orthographic and a perspective parameter object.
 * loadFields reads both objects, the type and the name from parsed JSON through JsonUtils. writeTo
 * writes back only the object that type selects, followed by type and name. The camera field is
 * not touched by any method here.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfCamera extends GltfObject {
    /**
     * Holds the four orthographic values, all 0 until loaded or set. writeTo emits every one of
     * them with writeDouble.
     */
    static class OrthographicCamera extends GltfObject {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            // Keys are written in the order xmag, ymag, zfar, znear, and then the extensions.
            this.writeDouble(writer, "xmag", this.xmag);
            this.writeDouble(writer, "ymag", this.ymag);
            this.writeDouble(writer, "zfar", this.zfar);
            this.writeDouble(writer, "znear", this.znear);
            this.writeExtensions(writer);
            writer.endObject();
        }

        /** 
         The floating-point horizontal magnification of the view.
        
        
        */
        private double xmag;
        public final double getXmag() {
            return xmag;
        }
        public final void setXmag(double value) {
            xmag = value;
        }

        /** 
         The floating-point vertical magnification of the view.
        
        
        */
        private double ymag;
        public final double getYmag() {
            return ymag;
        }
        public final void setYmag(double value) {
            ymag = value;
        }

        /** 
         The floating-point distance to the far clipping plane.
        
        
        */
        private double zfar;
        public final double getZfar() {
            return zfar;
        }
        public final void setZfar(double value) {
            zfar = value;
        }

        /** 
         The floating-point distance to the near clipping plane. 
        
        
        */
        private double znear;
        public final double getZnear() {
            return znear;
        }
        public final void setZnear(double value) {
            znear = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            double[] refxmag = new double[1];
            double[] refymag = new double[1];
            double[] refzfar = new double[1];
            double[] refznear = new double[1];
            // Each value is seeded into a one-element array that the reader may overwrite. A slot
            // it does not write keeps the current value, so an unset xmag stays 0.
            super.loadFields(json);
            refxmag[0] = this.xmag;
            JsonUtils.readDouble(json, "xmag", refxmag);
            this.xmag = refxmag[0];
            refymag[0] = this.ymag;
            JsonUtils.readDouble(json, "ymag", refymag);
            this.ymag = refymag[0];
            refzfar[0] = this.zfar;
            JsonUtils.readDouble(json, "zfar", refzfar);
            this.zfar = refzfar[0];
            refznear[0] = this.znear;
            JsonUtils.readDouble(json, "znear", refznear);
            this.znear = refznear[0];
            this.loadName(json);
        }
    }

    /**
     * Holds the aspect ratio, the vertical field of view in radians and the two clip distances,
     * all 0 until loaded or set.
     */
    static class PerspectiveCamera extends GltfObject {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            // All four values are written with writeDouble every time, including an aspectRatio of
            // 0 when none was set.
            this.writeDouble(writer, "aspectRatio", this.aspectRatio);
            this.writeDouble(writer, "yfov", this.yfov);
            this.writeDouble(writer, "zfar", this.zfar);
            this.writeDouble(writer, "znear", this.znear);
            this.writeExtensions(writer);
            writer.endObject();
        }

        /** 
         The floating-point aspect ratio of the field of view. 
        
        
        */
        private double aspectRatio;
        public final double getAspectRatio() {
            return aspectRatio;
        }
        public final void setAspectRatio(double value) {
            aspectRatio = value;
        }

        /** 
         The floating-point vertical field of view in radians. 
        
        
        */
        private double yfov;
        public final double getYfov() {
            return yfov;
        }
        public final void setYfov(double value) {
            yfov = value;
        }

        /** 
         The floating-point distance to the far clipping plane. 
        
        
        */
        private double zfar;
        public final double getZfar() {
            return zfar;
        }
        public final void setZfar(double value) {
            zfar = value;
        }

        /** 
         The floating-point distance to the near clipping plane. 
        
        
        */
        private double znear;
        public final double getZnear() {
            return znear;
        }
        public final void setZnear(double value) {
            znear = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            double[] refaspectRatio = new double[1];
            double[] refyfov = new double[1];
            double[] refzfar = new double[1];
            double[] refznear = new double[1];
            // Same seed-and-copy-back pattern as the orthographic reader, also going through
            // JsonUtils.
            super.loadFields(json);
            refaspectRatio[0] = this.aspectRatio;
            JsonUtils.readDouble(json, "aspectRatio", refaspectRatio);
            this.aspectRatio = refaspectRatio[0];
            refyfov[0] = this.yfov;
            JsonUtils.readDouble(json, "yfov", refyfov);
            this.yfov = refyfov[0];
            refzfar[0] = this.zfar;
            JsonUtils.readDouble(json, "zfar", refzfar);
            this.zfar = refzfar[0];
            refznear[0] = this.znear;
            JsonUtils.readDouble(json, "znear", refznear);
            this.znear = refznear[0];
            this.loadName(json);
        }
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        // Only the parameter object matching type is written; for any other type string, neither
        // object appears in the output.
        if ("orthographic".equals(this.type)) {
            this.writeObject(writer, "orthographic", this.orthographic);
        }
        else if ("perspective".equals(this.type)) {
            this.writeObject(writer, "perspective", this.perspective);
        }
        // type follows the parameter object, so in the output it comes after orthographic or
        // perspective.
        this.writeString(writer, "type", this.type);
        this.writeString(writer, "name", this.getName());
        this.writeExtensions(writer);
        writer.endObject();
    }

    /**
     * Read from JSON whatever type says; only writeTo consults type to choose between this object
     * and perspective.
     */
    private OrthographicCamera orthographic;
    public final OrthographicCamera getOrthographic() {
        return orthographic;
    }
    public final void setOrthographic(OrthographicCamera value) {
        orthographic = value;
    }

    private PerspectiveCamera perspective;
    public final PerspectiveCamera getPerspective() {
        return perspective;
    }
    public final void setPerspective(PerspectiveCamera value) {
        perspective = value;
    }

    /** 
     Specifies if the camera uses a perspective or orthographic projection.
    
    
    */
    private String type;
    public final String getType() {
        return type;
    }
    /**
     * writeTo compares this value with the exact strings "orthographic" and "perspective", so case
     * matters.
     */
    public final void setType(String value) {
        type = value;
    }

    /**
     * Not read or written by any method in this class.
     */
    Camera camera;

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        OrthographicCamera[] reforthographic = new OrthographicCamera[1];
        PerspectiveCamera[] refperspective = new PerspectiveCamera[1];
        String[] reftype = new String[1];
        // Both parameter objects are read whatever type says, each built through its factory.
        // Since the JSON is a map looked up by key, the order of keys in the source has no effect.
        super.loadFields(json);
        reforthographic[0] = this.orthographic;
        JsonUtils.readObject(ArrayFactory.orthographicCameraFactory, json, "orthographic", reforthographic);
        this.orthographic = reforthographic[0];
        refperspective[0] = this.perspective;
        JsonUtils.readObject(ArrayFactory.perspectiveCameraFactory, json, "perspective", refperspective);
        this.perspective = refperspective[0];
        reftype[0] = this.type;
        JsonUtils.readString(json, "type", reftype);
        this.type = reftype[0];
        this.loadName(json);
    }
}
