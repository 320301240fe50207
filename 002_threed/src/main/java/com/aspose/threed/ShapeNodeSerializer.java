/*
 * Maps Shape objects to and from FBX-style nodes named Shape. On read, Indexes go into the shape's
 * indices, Vertices into its control points and Normals into a new normal element, Version is
 * skipped and every other name goes to the base handler. On write, Version 100, Indexes and
 * Vertices are always written, Normals only when the shape has a normal element, and the export
 * context writes the rest.
 */
package com.aspose.threed;

import java.io.IOException;

final class ShapeNodeSerializer extends ObjectHandler {
    public ShapeNodeSerializer() {
        super(Shape.class, "Shape");
    }
    @Override
    public final A3DObject createObject(Scene scene, TypeKey state, String typeName) {
        return new Shape(typeName);
    }
    @Override
    public final boolean readProperty(FbxSceneReader state, A3DObject shape, PropertyReader reader) throws IOException {
        Shape poly = (Shape)shape;
        String propName = reader.getName();
        // Returning true marks the property as handled, so Version is read and discarded.
        if ("Version".equals(propName)) return true;
        else if ("Indexes".equals(propName)) {
            readIndices(reader, state, poly.indices);
        } else if ("Vertices".equals(propName)) {
            readVectors(reader, state, poly.controlPoints);
            state.getGlobalSettings();
            FbxUtil.isLegacyMode();
        } else if ("Normals".equals(propName)) {
            // Normals are bound one per control point with direct reference, the same layout
            // writeProperties emits from nElem.data.
            VertexElement element = poly.createElement(VertexElementType.NORMAL);
            VertexElementNormal normalElement = null;
            if (element instanceof VertexElementNormal) {
                normalElement = (VertexElementNormal) element;
            }
            normalElement.setMappingMode(MappingMode.CONTROL_POINT);
            normalElement.setReferenceMode(ReferenceMode.DIRECT);
            readVectors(reader, state, normalElement.data);
            state.getGlobalSettings();
            FbxUtil.isLegacyMode();
        } else return super.readProperty(state, shape, reader);
        return true;
    }
    @Override
    protected final void writeProperties(ExportContext state, A3DObject shape, FbxWriter writer) throws IOException {
        Shape poly = (Shape)shape;
        writer.writeProperty("Version", 100);
        writeInts(ArrayFactory.integerFactory, writer, "Indexes", poly.getIndices());
        writeVectors(writer, "Vertices", state.documentInfo, poly.controlPoints);
        VertexElement element = poly.getElement(VertexElementType.NORMAL);
        VertexElementNormal nElem = null;
        if (element instanceof VertexElementNormal) {
            nElem = (VertexElementNormal) element;
        }
        // Shapes without a normal element, or with one of another type, get no Normals property.
        if (nElem != null) {
            writeVectors(writer, "Normals", state.documentInfo, nElem.data);
        }
        state.writeProperties(writer, shape);
    }
}
