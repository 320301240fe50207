package com.aspose.threed;

/**
 * Single-method callback taking a ByteSlice, an offset and a StructInfo.
 */
interface NodeVisitor2
{
	void visit(ByteSlice p, int offset, StructInfo structInfo);
}
