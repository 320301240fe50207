/*
 * Declares how JT elements are read: one abstract visit overload for each element class, each
 * taking the element to fill and the binary reader that holds its data. The importer picks a
 * concrete subclass from the file's major version (Jt8ElementReader for 8, Jt9ElementReader for
 * 9). It passes that object to each element's read call together with the segment reader, so
 * version-specific decoding lives in the subclass and not in the element classes.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Holds no state and declares 31 overloads, all abstract, so every concrete subclass must
 * implement each one. Adding an element type means adding an overload here and implementing it in
 * every concrete subclass, or those subclasses no longer compile. Any IOException thrown by an
 * overload is declared on importInto, which can pass it on to the caller.
 */
abstract class JtElementVisitor {
    /**
     * Java picks the overload from the static type of the argument, so a caller holding an element
     * through a more specific reference reaches the most specific overload declared here.
     */
    public abstract void visit(ElementGroup element, JtBinaryReader reader) throws IOException;

    public abstract void visit(PartitionNodeElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtMetaDataNodeElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(LodGroupElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(BaseShapeElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(RangeLodNode element, JtBinaryReader reader) throws IOException;

    public abstract void visit(VertexShapeElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtPolylineSetShapeElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(InstanceNode element, JtBinaryReader reader) throws IOException;

    public abstract void visit(PartNodeElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(BoundingBoxEntity element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtAttributeElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtMaterialElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(TransformMatrixElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtLineStyleElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(VisitorElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtPointSetShapeLodElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtTriStripSetShapeLodElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtPolygonSetLodElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtPolylineSetShapeLodElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtBRepElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(StringListElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(StringElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(IntElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(ObjectReferenceElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(DateElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtLateLoadedPropertyElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(Vector4Element element, JtBinaryReader reader) throws IOException;

    public abstract void visit(FloatElement element, JtBinaryReader reader) throws IOException;

    public abstract void visit(ExtraDataMap element, JtBinaryReader reader) throws IOException;

    public abstract void visit(JtXtBRepElement element, JtBinaryReader reader) throws IOException;
}
