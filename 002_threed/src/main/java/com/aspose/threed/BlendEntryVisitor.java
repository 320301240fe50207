/*
 * Callback that receives a byte slice, an offset and its structure description.
 */
package com.aspose.threed;

interface BlendEntryVisitor
{
	void visit(ByteSlice p, int offset, StructInfo structInfo);
}
