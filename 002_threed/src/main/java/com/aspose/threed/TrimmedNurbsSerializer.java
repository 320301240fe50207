/*
 * Reads and writes TrimmedNurbsGeometry as FBX objects of type "TrimNurbsSurface". On read, each
 * child object connected to the geometry is sorted by kind: curves become trim loops, a
 * NurbsSurface becomes the base surface, and anything else falls to the inherited entity handling.
 * The FlipNormals property sets the flag, and the version and type properties are consumed. On
 * write, each trim loop and then the surface are connected to the geometry before the base entity
 * output, and properties are written with fixed version values of 100.
 */
package com.aspose.threed;

import java.io.IOException;

/// <summary>
/// TrimmedNurbsGeometry reader and writer
/// </summary>
final class TrimmedNurbsSerializer extends ObjectHandler {
    public TrimmedNurbsSerializer() {
        super(TrimmedNurbsGeometry.class, "TrimNurbsSurface");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey type, String name) {
        return ((A3DObject) (new TrimmedNurbsGeometry(name)));
    }

    @Override
    protected final void readChildObject(FbxSceneReader context, A3DObject object, String name, A3DObject parent, String address) {
        // Both child hooks route to readChildTrim, so children are sorted the same way whichever
        // hook the reader calls. The cast requires the parent to be a TrimmedNurbsGeometry, or a
        // ClassCastException is thrown.
        readChildTrim(context, object, name, (TrimmedNurbsGeometry) parent, address);
    }

    private void readChildTrim(FbxSceneReader context, A3DObject object, String name, TrimmedNurbsGeometry geometry, String address) {
        if (object instanceof CurveGeometry) {
            geometry.getTrimLoops().add((CurveGeometry) object);
        } else if (object instanceof NurbsSurface) {
            geometry.setSurface((NurbsSurface) object);
        } else {
            // Child kinds other than curves and surfaces keep the inherited behaviour.
            super.readChildEntity(context, object, name, geometry, address);
        }
    }

    @Override
    protected final void readChildEntity(FbxSceneReader context, A3DObject object, String name, Entity parent, String address) {
        readChildTrim(context, object, name, (TrimmedNurbsGeometry) parent, address);
    }

    @Override
    protected final void writeEntity(ExportContext context, Entity entity) {
        // writeEntity and addConnections both go through writeTrimLoops, so either hook emits the
        // same connections.
        writeTrimLoops(context, (TrimmedNurbsGeometry) entity);
    }

    @Override
    protected final void addConnections(ExportContext context, A3DObject object) {
        writeTrimLoops(context, (TrimmedNurbsGeometry) object);
    }

    private void writeTrimLoops(ExportContext context, TrimmedNurbsGeometry geometry) {
        for (CurveGeometry loop : geometry.getTrimLoops()) {
            context.connect(loop, geometry);
        }
        context.connect(geometry.getSurface(), geometry);
        // The inherited entity output comes after this geometry's own connections.
        super.writeEntity(context, geometry);
    }

    @Override
    protected final void writeProperties(ExportContext context, A3DObject object, FbxWriter writer) throws IOException {
        TrimmedNurbsGeometry geometry = (TrimmedNurbsGeometry) object;
        context.writeProperties(writer, geometry);
        writer.writeProperty("TrimmedNurbVersion", 100);
        writer.writeProperty("Type", "TrimNurbsSurface");
        // FlipNormals is stored as the integer 1 or 0, and readProperty reads it back with
        // getBool(0).
        writer.writeProperty("FlipNormals", ((geometry.isFlipNormals()) ? 1 : 0));
        writer.writeProperty("GeometryVersion", 100);

        writeEntityProperties(context, geometry, writer);
    }

    @Override
    public final boolean readProperty(FbxSceneReader context, A3DObject object, PropertyReader property) throws IOException {
        TrimmedNurbsGeometry geometry = (TrimmedNurbsGeometry) object;
        String p = property.getName();
        // These names are acknowledged by returning true, so the base reader does not handle them;
        // their values are not checked.
        if ("TrimmedNurbVersion".equals(p)) return true;
        if ("Type".equals(p)) return true;
        if ("FlipNormals".equals(p)) {
            geometry.setFlipNormals(property.getBool(0));
            return true;
        }
        if ("GeometryVersion".equals(p)) return true;

        // Any other property name is passed to the base handler.
        return super.readProperty(context, object, property);

    }
}
