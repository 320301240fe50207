package com.aspose.threed;

import java.io.IOException;

abstract class JtElementVisitor {
    public abstract void visit(ElementGroup element, BinaryReader2 reader) throws IOException;

    public abstract void visit(PartitionNodeElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(TransformElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(LodGroupElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(BaseShapeElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(RangeLodNode element, BinaryReader2 reader) throws IOException;

    public abstract void visit(VertexShapeElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(VisitableLeafC element, BinaryReader2 reader) throws IOException;

    public abstract void visit(InstanceNode element, BinaryReader2 reader) throws IOException;

    public abstract void visit(PartNodeElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(BoundingBoxEntity element, BinaryReader2 reader) throws IOException;

    public abstract void visit(JtAttributeElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(JtMaterialElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(TransformMatrixElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(LookupElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(VisitorElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(ChannelSection element, BinaryReader2 reader) throws IOException;

    public abstract void visit(SkinnedElementD element, BinaryReader2 reader) throws IOException;

    public abstract void visit(VisitableLeafA element, BinaryReader2 reader) throws IOException;

    public abstract void visit(VisitableLeafB element, BinaryReader2 reader) throws IOException;

    public abstract void visit(PdfNull element, BinaryReader2 reader) throws IOException;

    public abstract void visit(StringListElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(StringElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(IntElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(PdfReference element, BinaryReader2 reader) throws IOException;

    public abstract void visit(DateElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(UuidRecord element, BinaryReader2 reader) throws IOException;

    public abstract void visit(Vector4Element element, BinaryReader2 reader) throws IOException;

    public abstract void visit(FloatElement element, BinaryReader2 reader) throws IOException;

    public abstract void visit(ExtraDataMap element, BinaryReader2 reader) throws IOException;

    public abstract void visit(VisitableNode element, BinaryReader2 reader) throws IOException;
}
