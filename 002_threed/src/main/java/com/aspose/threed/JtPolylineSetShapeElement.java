package com.aspose.threed;

import java.io.IOException;

final class JtPolylineSetShapeElement extends VertexShapeElement
{
	/// <summary>
	/// Allows the specified visitor to visit this element.
	/// </summary>
	@Override
	public final void read(JtElementVisitor visitor, JtBinaryReader visitContext) throws IOException
	{
		// Passes this so the visitor overload for this exact class runs.
		visitor.visit(this, visitContext);
	}
}
