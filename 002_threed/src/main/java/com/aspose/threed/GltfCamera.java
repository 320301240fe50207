/*
 * Holds a glTF camera entry whose type string selects between an orthographic and a perspective
 * parameter block, each a nested extension type with its own JSON reading and writing. loadFields
 * reads both blocks and the type independently of each other. writeTo emits only the block that
 * matches type, so a block whose type does not match is dropped on output. Parameters are plain
 * doubles that stay 0 until loaded or set.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfCamera extends GltfExtension
{
    @Override
    public final void writeTo(JsonWriter writer) throws IOException
    {
        writer.beginObject();
        // Only the block named by type is written; any other type value, including null, writes
        // neither block, and the literal-first equals keeps a null type from throwing.
        if ("orthographic".equals(this.type)) {
            this.writeOptional(writer, "orthographic", this.orthographic);
        }
        else if ("perspective".equals(this.type)) {
            this.writeOptional(writer, "perspective", this.perspective);
        }
        // Type and name follow the block; the name comes from the base class getter.
        this.writeString(writer, "type", this.type);
        this.writeString(writer, "name", this.getName());
        this.writeExtensions(writer);
        writer.endObject();
    }

    Camera camera;

    private OrthographicCamera orthographic;

    public final OrthographicCamera getOrthographic()
    {
        return orthographic;
    }

    public final void setOrthographic(OrthographicCamera value)
    {
        orthographic = value;
    }

    private PerspectiveCamera perspective;

    public final PerspectiveCamera getPerspective()
    {
        return perspective;
    }

    public final void setPerspective(PerspectiveCamera value)
    {
        perspective = value;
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

    /**
     * Orthographic projection parameters; writeTo emits zfar, znear, ymag and xmag in that order,
     * and loadFields reads the same four keys through one reseeded holder.
     */
    static class OrthographicCamera extends GltfExtension
    {
        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException
        {
            jsonWriter.beginObject();
            writeDouble(jsonWriter, "zfar", zfar);
            writeDouble(jsonWriter, "znear", znear);
            writeDouble(jsonWriter, "ymag", ymag);
            writeDouble(jsonWriter, "xmag", xmag);
            writeExtensions(jsonWriter);
            jsonWriter.endObject();
        }

        private double xmag;

        public final double getXmag()
        {
            return xmag;
        }

        public final void setXmag(double value)
        {
            xmag = value;
        }

        private double ymag;

        public final double getYmag()
        {
            return ymag;
        }

        public final void setYmag(double value)
        {
            ymag = value;
        }

        private double zfar;

        public final double getZfar()
        {
            return zfar;
        }

        public final void setZfar(double value)
        {
            zfar = value;
        }

        private double znear;

        public final double getZnear()
        {
            return znear;
        }

        public final void setZnear(double value)
        {
            znear = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            // One holder is reused for all four reads, reseeded with the matching field before
            // each, so a value read for one key never carries over into the next field.
            double[] o = new double[1];
            o[0] = xmag;
            ExtensibleProperty.readDouble(fields, "xmag", o);
            xmag = o[0];
            o[0] = ymag;
            ExtensibleProperty.readDouble(fields, "ymag", o);
            ymag = o[0];
            o[0] = zfar;
            ExtensibleProperty.readDouble(fields, "zfar", o);
            zfar = o[0];
            o[0] = znear;
            ExtensibleProperty.readDouble(fields, "znear", o);
            znear = o[0];
            loadName(fields);
        }
    }

    /**
     * Perspective projection parameters stored as plain doubles; writeTo emits yfov, zfar,
     * aspectRatio and znear, and loadFields reads the same keys by name, so the write order does
     * not affect reading.
     */
    static class PerspectiveCamera extends GltfExtension
    {
        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException
        {
            jsonWriter.beginObject();
            writeDouble(jsonWriter, "yfov", yfov);
            writeDouble(jsonWriter, "zfar", zfar);
            writeDouble(jsonWriter, "aspectRatio", aspectRatio);
            writeDouble(jsonWriter, "znear", znear);
            writeExtensions(jsonWriter);
            jsonWriter.endObject();
        }

        private double aspectRatio;

        public final double getAspectRatio()
        {
            return aspectRatio;
        }

        public final void setAspectRatio(double value)
        {
            aspectRatio = value;
        }

        private double yfov;

        public final double getYfov()
        {
            return yfov;
        }

        public final void setYfov(double value)
        {
            yfov = value;
        }

        private double zfar;

        public final double getZfar()
        {
            return zfar;
        }

        public final void setZfar(double value)
        {
            zfar = value;
        }

        private double znear;

        public final double getZnear()
        {
            return znear;
        }

        public final void setZnear(double value)
        {
            znear = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            double[] o = new double[1];
            o[0] = aspectRatio;
            ExtensibleProperty.readDouble(fields, "aspectRatio", o);
            aspectRatio = o[0];
            o[0] = yfov;
            ExtensibleProperty.readDouble(fields, "yfov", o);
            yfov = o[0];
            o[0] = zfar;
            ExtensibleProperty.readDouble(fields, "zfar", o);
            zfar = o[0];
            o[0] = znear;
            ExtensibleProperty.readDouble(fields, "znear", o);
            znear = o[0];
            loadName(fields);
        }
    }

    @Override
    public final void loadFields(HashMap<String, Object> fields)
    {
        super.loadFields(fields);
        OrthographicCamera[] o = new OrthographicCamera[1];
        o[0] = orthographic;
        // Both sub-objects are read whatever type holds, each through its own factory in
        // GltfFactories.
        ExtensibleProperty.readObject(GltfFactories.orthographicCamera, fields, "orthographic", o);
        orthographic = o[0];
        PerspectiveCamera[] p = new PerspectiveCamera[1];
        p[0] = perspective;
        ExtensibleProperty.readObject(GltfFactories.perspectiveCamera, fields, "perspective", p);
        perspective = p[0];
        String[] s = new String[1];
        s[0] = type;
        // Type is read after the blocks; nothing in loading consults it, so the order of these
        // reads does not matter.
        ExtensibleProperty.readString(fields, "type", s);
        type = s[0];
        loadName(fields);
    }
}
