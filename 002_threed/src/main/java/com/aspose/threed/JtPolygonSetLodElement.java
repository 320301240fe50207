package com.aspose.threed;

import java.io.IOException;

final class JtPolygonSetLodElement extends ParentedObject
{
	@Override
	/** 
	 Allows the specified visitor to visit this element.
	 
	 @param visitor The visitor to accept.
	*/
	public final void read(JtElementVisitor visitor, JtBinaryReader visitContext) throws IOException
	{
		// Passes this so the visitor overload for this exact class runs.
		visitor.visit(this, visitContext);
	}
}
