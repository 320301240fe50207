/*
 * Maps FBX "Boundary" geometry objects onto CurveGeometry for both reading and writing. On import,
 * the three header properties are consumed, with BoundaryVersion kept in sampleCount, and any
 * NurbsCurve child is collected into the geometry's curve list. On export, writeObject emits the
 * same three properties, so a BoundaryVersion that was read is written back. Each curve is
 * connected to its geometry before the base entity handling runs.
 */
package com.aspose.threed;

import java.io.IOException;

final class BoundaryHandler extends ObjectHandler {
    public BoundaryHandler() {
        super(CurveGeometry.class, "Boundary");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey typeKey, String name) {
        return new CurveGeometry(name);
    }

    /**
     * Connects every curve as a child of the geometry, then hands over to the base writeEntity;
     * both writeEntity and addConnections route here.
     */
    private void connectCurves(final ExportContext ctx, final CurveGeometry geometry) {
        for (NurbsCurve curve : geometry.getCurves()) {
            ctx.connect(curve, geometry);
        }
        super.writeEntity(ctx, geometry);
    }

    @Override
    public final boolean readProperty(final FbxSceneReader context, final A3DObject object, final PropertyReader reader) throws IOException {
        final String name = reader.getName();
        // GeometryVersion and Type are accepted without storing anything; writeObject writes them
        // back as fixed values.
        if ("GeometryVersion".equals(name)) {
            return true;
        } else if ("Type".equals(name)) {
            return true;
        } else if ("BoundaryVersion".equals(name)) {
            ((CurveGeometry) object).sampleCount = reader.getInt(0);
            return true;
        }
        return super.readProperty(context, object, reader);
    }

    /**
     * Only NurbsCurve children join the curve list; any other child falls through to the base
     * handler.
     */
    private void addCurve(final FbxSceneReader context, final A3DObject object, final String name, final CurveGeometry geometry, final String properties) {
        if (object instanceof NurbsCurve) {
            geometry.getCurves().add((NurbsCurve) object);
        } else {
            super.addChild(context, object, name, geometry, properties);
        }
    }

    /**
     * Both addChild overloads cast the parent to CurveGeometry, so they assume it is the kind of
     * object createObject makes.
     */
    @Override
    protected final void addChild(FbxSceneReader context, A3DObject object, String name, Entity entity, String properties) {
        addCurve(context, object, name, (CurveGeometry) entity, properties);
    }

    @Override
    protected final void writeEntity(final ExportContext ctx, final Entity entity) {
        connectCurves(ctx, (CurveGeometry) entity);
    }

    @Override
    protected final void addChild(FbxSceneReader context, A3DObject object, String name, A3DObject object2, String properties) {
        addCurve(context, object, name, (CurveGeometry) object2, properties);
    }

    @Override
    protected final void writeObject(ExportContext ctx, A3DObject object, FbxWriter writer) throws IOException {
        CurveGeometry geometry;
        geometry = (CurveGeometry) object;
        ctx.writeProperties(writer, geometry);
        writer.writeProperty("GeometryVersion", 100);
        writer.writeProperty("Type", "Boundary");
        writer.writeProperty("BoundaryVersion", geometry.sampleCount);
    }

    @Override
    protected final void addConnections(ExportContext ctx, A3DObject object) {
        connectCurves(ctx, (CurveGeometry) object);
    }
}
